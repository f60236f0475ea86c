// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the interstitial ad.
package com.google.android.gms.ads.y;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.m;

public class a {

    /**
     * Answers on the main thread, as the SDK does: an empty ad unit id fails, any other loads.
     */
    public static void a(Context context, String adUnitId, f request, final b callback) {
        final boolean empty = adUnitId == null || adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    callback.a(new m("Invalid ad unit id: empty"));
                } else {
                    callback.b(new a());
                }
            }
        });
    }

    /** Shows the ad; the stand-in has no real ad to open. */
    public void d(Activity activity) {
    }
}
