// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the interstitial load callback.
package com.google.android.gms.ads.y;

import com.google.android.gms.ads.m;

public abstract class b {

    /** The load failed. */
    public abstract void a(m loadAdError);

    /** The ad loaded. */
    public abstract void b(a interstitialAd);
}
