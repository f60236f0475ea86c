// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the ad request.
package com.google.android.gms.ads;

public class AdRequest {

    /** Builder of the ad request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
