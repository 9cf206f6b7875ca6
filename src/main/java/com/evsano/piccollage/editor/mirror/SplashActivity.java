/*
 * Drives the launch screen through consent and ad setup, which are tied to onResume so they run
 * again on every return to the screen. A guard flag lets ad setup start at most once per instance,
 * whichever of onResume or the consent callback asks first. A five-second timer decides when to
 * leave. Whatever app-open ad has loaded by then is shown, and its dismissal opens MainActivity.
 * If consent fails while offline and ads are still not allowed, a dialog appears, and its retry
 * and exit buttons act on this class through the two listener classes.
 */
package com.evsano.piccollage.editor.mirror;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.MobileAds;

import app.blend.RateUsManager;

import network.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry screen: waits on the RateUsManager consent step, then sets up ads and moves on to
 * MainActivity after the app-open ad or directly when none has loaded.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Read by showAppOpenAd when the timer ends; if the load has not finished within the five
     * seconds, this is still null and the ad is skipped.
     */
    AppOpenAd appOpenAd;
    /**
     * Created only in handleConsentError; the retry and exit listeners dismiss it and show it
     * again.
     */
    AlertDialog consentDialog;
    Activity activity = this;
    /**
     * getAndSet makes requestAds run its body once, even though onResume calls it on every resume
     * and handleConsentError calls it too.
     */
    private final AtomicBoolean adsRequested = new AtomicBoolean(false);

    Button retryButton;
    TextView exitButton;
    /**
     * Kept so onDestroy can cancel it.
     */
    CountDownTimer timer;

    private void startTimer(long milliseconds) {
        // Ticks every second, but only onFinish acts; with 5000 ms it fires once after five
        // seconds.
        timer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // Nothing happens at timer end unless canRequestAds still holds.
                if (RateUsManager.getInstance(SplashActivity.this).canRequestAds()) {
                    showAppOpenAd();
                }

            }

        }.start();
    }

    private void requestAds() {
        if (adsRequested.getAndSet(true)) {

            return;
        }
        startTimer(5000);


        // Devices listed here receive test ads instead of live ones.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("B6CF8B98182B8D22FA12D6B644BDB3EE");

        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // The app-open ad loads only after the SDK reports it is ready. The cast
                        // requires the application class to be CustomFontApp.
                        SplashActivity.this.loadAppOpenAd();

                        ((CustomFontApp) getApplication())
                                .requestAppOpenAd(SplashActivity.this);
                    }
                });


    }


    /**
     * Serves as the gatherConsent callback. The dialog appears only when the error is non-null,
     * ads are not allowed and there is no connection. In every case the final check starts ad
     * setup when ads are allowed, so a consent error does not block ads that earlier consent
     * permits.
     */
    private void handleConsentError(FormError consentError) {
        if (consentError != null) {
            Log.w("SplashActivity", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            if (!RateUsManager.getInstance(this).canRequestAds()) {
                if (!(new ConnectionDetector(this).isConnected())) {

                    consentDialog = new AlertDialog.Builder(this)
                            .setView(R.layout.custom_alert_dailog)
                            .create();
                    consentDialog.setCancelable(true);
                    // The back key can close the dialog; a touch outside cannot.
                    consentDialog.setCanceledOnTouchOutside(false);
                    if (!consentDialog.isShowing() && !activity.isFinishing()) {
                        consentDialog.show();
                    }
                    // The transparent window background leaves only the custom layout's own
                    // background visible.
                    consentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    retryButton = consentDialog.findViewById(R.id.btn_try);
                    exitButton = consentDialog.findViewById(R.id.btn_exit);

                    retryButton.setOnClickListener(new RetryClickListener(this));
                    exitButton.setOnClickListener(new ExitClickListener(this));


                }
            }
        }


        if (RateUsManager.getInstance(this).canRequestAds()) {
            requestAds();
        }
    }

    /**
     * Called only from the timer. With an ad, MainActivity opens later from the dismissal
     * callback. Without one, MainActivity opens now and the splash finishes, so the back key does
     * not return to it.
     */
    private void showAppOpenAd() {
        if (appOpenAd != null) {
            appOpenAd.show(this);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    public void loadAppOpenAd() {

        AdRequest request = new AdRequest.Builder()
                .build();
        // The ad unit id comes from the admb_app_open string resource.
        AppOpenAd.load(this, getResources().getString(R.string.admb_app_open), request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Kept so showAppOpenAd can display it; set back to null on dismissal,
                        // which a failure to show also runs.
                        appOpenAd = ad;

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                appOpenAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // Moves on to MainActivity as a dismissal does.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");

                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // A failed load leaves the field null, so the timer's end goes straight to
                        // MainActivity.
                        appOpenAd = null;

                    }
                });
    }


    /**
     * Only lays out the screen and hides the system bars; consent and ads start in onResume.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, true);
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(window.getDecorView());
        // When no controller is available, the bars are simply left visible.
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        }


    }

    @Override
    protected void onDestroy() {
        // A splash left during the wait must not open MainActivity or show the ad afterwards.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * RetryClickListener also calls this directly. The canRequestAds check here covers consent
     * granted earlier, and handleConsentError covers the callback; adsRequested keeps the two from
     * starting setup twice.
     */
    protected void onResume() {
        super.onResume();
        RateUsManager.getInstance(this).gatherConsent(this, this::handleConsentError);
        if (RateUsManager.getInstance(this).canRequestAds()) {
            requestAds();
        }
    }
}
