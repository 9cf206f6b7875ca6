// Stand-in for Google Mobile Ads' AdListener (banner events).
package com.google.android.gms.ads;

/** Banner ad events; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
