/*
 * Tracks the foreground activity and shows a cached app open ad when the whole process returns to
 * the foreground. onCreate registers this object both for per-activity callbacks and as a process
 * lifecycle observer, creates the ad manager, sets a font and starts two SDKs. onActivityStarted
 * records the started activity, and the process onStart passes it to the inner manager. That
 * manager shows an ad loaded less than four hours ago, or else starts a new load. Its appOpenAd,
 * loadTime, isLoading and isShowingAd fields are shared between the load callback, the full-screen
 * callback and the show path.
 */
package com.evsano.piccollage.editor.mirror;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

import sdk.AdSdk;
import sdk.SdkConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import startup.SdkInitializer;

import utils.FontHelper;
import app.blend.RateUsManager;

import java.util.Date;

public class CustomFontApp extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Last activity started while no ad was showing; it is the target for showing and the context
     * for the reload when no ad is ready.
     */
    private Activity currentActivity;
    /**
     * Created in onCreate, so every method that reads it depends on onCreate having run first.
     */
    private AppOpenAdManager appOpenAdManager;

    /**
     * Builds a config with a 10-second timeout and 3 retries and hands it to the AdSdk singleton
     * with the application context.
     */
    private void initSdkConfig() {
        SdkConfig config = new SdkConfig();
        config.setTimeoutSeconds(10);
        config.setMaxRetries(3);

        AdSdk.getInstance().initialize(getApplicationContext(), config);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    /**
     * Lets an activity start a load early; loadAd ignores the call while a load is running or a
     * fresh ad is cached.
     */
    public void requestAppOpenAd(Activity activity) {
        appOpenAdManager.loadAd(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Skipping the update while an ad is showing stops an activity started over the ad from
        // replacing the one recorded.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same object gets per-activity starts here and process-wide foreground events from
        // the next line.
        this.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();

        FontHelper.setCustomFont(this, "MONOSPACE", "Nirmala.ttf");
        initSdkConfig();
        SdkInitializer.initialize(this, "YOUR_APP_ID");
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Show an app open ad when the app comes to the foreground, except over the splash screen.
        if (!(currentActivity instanceof SplashActivity)) {
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    public interface OnShowAdCompleteListener {
        public void onShowAdComplete();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private class AppOpenAdManager {
        private final RateUsManager consentInformation;
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;
        private long loadTime = 0L;

        /** Constructor. */
        public AppOpenAdManager() {
            // Singleton whose canRequestAds result decides whether a reload starts after a show or
            // a missing ad.
            this.consentInformation = RateUsManager.getInstance(getApplicationContext());
        }

        /**
         * Check if ad exists and can be shown.
         *
         */
        private boolean isAdAvailable() {
            // With a 4-hour window, an ad loaded 3 hours ago is still shown, but one loaded 5
            // hours ago is not.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        /**
         * Request an ad.
         */
        private void loadAd(Context context) {
            // Both guards return without any callback, so repeated calls never start two requests
            // at once.
            if (isLoading || isAdAvailable()) {
                return;
            }
            // Set before the asynchronous request; only the two load callbacks clear it, so a
            // request that never calls back blocks later loads.
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();

            AppOpenAd.load(context, getString(R.string.GG_AD_APP_OPEN_ID), request, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoading = false;
                    Log.d("AppOpenAdManager","onAdFailedToLoad: " + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoading = false;
                    // The load time is stored in epoch milliseconds so wasLoadedWithinHours can
                    // measure the ad's age.
                    loadTime = new Date().getTime();
                    Log.d("AppOpenAdManager","onAdLoaded.");
                }
            });
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        private void showAdIfAvailable(@NonNull final Activity activity) {
            // The listener does nothing, so a foreground show has no follow-up step.
            showAd(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {

                }
            });
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        private void showAd(@NonNull final Activity activity, @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager","The app open ad is already showing.");
                return;
            }
            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager","The app open ad is not ready yet.");
                // The listener is called before any reload so the caller can go on at once.
                onShowAdCompleteListener.onShowAdComplete();
                // A reload starts only when canRequestAds returns true, and it uses
                // currentActivity rather than the activity parameter.
                if (consentInformation.canRequestAds()) {
                    loadAd(currentActivity);
                }
                return;
            }
            Log.d("AppOpenAdManager","Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad is cleared before reloading because loadAd returns early
                            // while a fresh ad is still cached, and a shown ad cannot be shown
                            // again.
                            appOpenAd = null;
                            isShowingAd = false;
                            Log.d("AppOpenAdManager","onAdDismissedFullScreenContent.");
                            onShowAdCompleteListener.onShowAdComplete();
                            if (consentInformation.canRequestAds()) {
                                loadAd(activity);
                            }
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                            // Same reset as on dismissal, so a failed show also leads to a fresh
                            // request.
                            appOpenAd = null;
                            isShowingAd = false;
                            Log.d("AppOpenAdManager","onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            onShowAdCompleteListener.onShowAdComplete();
                            if (consentInformation.canRequestAds()) {
                                loadAd(activity);
                            }
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("AppOpenAdManager","onAdShowedFullScreenContent.");
                        }
                    });
            // Set before show so that activities started during the ad leave currentActivity
            // unchanged and showAd returns early.
            isShowingAd = true;
            appOpenAd.show(activity);
        }

        /** Check if ad was loaded less than n hours ago. */
        private boolean wasLoadedWithinHours(long numHours) {
            // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below 4 × 3,600,000
            // = 14,400,000, so the result is true.
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMillisecondsPerHour = 3600000L;
            return (dateDifference < (numMillisecondsPerHour * numHours));
        }
    }
}
