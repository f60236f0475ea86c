// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the interstitial ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    /**
     * Answers on the main thread, as the SDK does: an empty ad unit id fails, any other loads.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            final InterstitialAdLoadCallback callback) {
        final boolean empty = adUnitId == null || adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    callback.onAdFailedToLoad(new LoadAdError("Invalid ad unit id: empty"));
                } else {
                    callback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    /** Shows the ad; the stand-in has no real ad to open. */
    public void show(Activity activity) {
    }
}
