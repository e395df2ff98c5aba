// Stand-in for Google Mobile Ads' InterstitialAd. There is no ad server: every loadAd answers
// onAdFailedToLoad on the main thread, isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    /** The "no fill" error code the real SDK reports when no ad is available. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The listener is read when the answer runs, as the app may set it after loadAd.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l != null) {
                    l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so never shown.
    }
}
