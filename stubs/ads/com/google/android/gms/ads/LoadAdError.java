// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    /** The error text. */
    public String getMessage() {
        return message;
    }
}
