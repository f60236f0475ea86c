// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the ad request.
package com.google.android.gms.ads;

public class f {

    /** Builder of the ad request. */
    public static class a {
        public f c() {
            return new f();
        }
    }
}
