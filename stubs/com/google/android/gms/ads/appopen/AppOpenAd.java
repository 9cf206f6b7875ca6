// Stand-in for Google Mobile Ads' AppOpenAd: every load fails with "no fill" unless a test sets an ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** An app-open ad; the stand-in loads none unless a test sets {@link #testAd}. */
public abstract class AppOpenAd {
    /** Test hook: when not null, loads answer with this ad instead of "no fill". */
    public static AppOpenAd testAd;

    public static void load(Context context, String adUnitId, AdRequest request,
                            AppOpenAdLoadCallback callback) {
        AppOpenAd ad = testAd;
        if (ad != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
        } else {
            LoadAdError.postNoFill(callback::onAdFailedToLoad);
        }
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** Result of AppOpenAd.load. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
