// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, all no-ops here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
