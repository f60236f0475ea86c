// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a failed ad load.
package com.google.android.gms.ads;

public class m {

    private final String message;

    public m(String message) {
        this.message = message;
    }

    /** The error text. */
    public String c() {
        return message;
    }
}
