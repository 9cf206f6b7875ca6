/*
 * Drives SplashActivity under Robolectric through its consent and app-open ad steps. Each test
 * sets the static ConsentInformation.updateError and AppOpenAd.testAd before building the
 * activity, then advances the paused main looper's clock. Each test checks whether and when the
 * splash starts MainActivity and finishes, or shows the retry and exit dialog when the consent
 * update fails with no network. The @After hook resets both statics, because they outlive the
 * activity and one test's error or ad would otherwise reach the next.
 */
package com.evsano.piccollage.editor.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void clearConsentError() {
        // Null lets the consent update succeed, which consentGivenOpensMainAfterFiveSeconds relies
        // on by leaving it unset.
        ConsentInformation.updateError = null;
        AppOpenAd.testAd = null;
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by whole seconds and runs every delayed message due in
        // that span; the splash timers fire only through this, never through wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    private static void assertOpenedMain(SplashActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only later
        // starts; a null result would throw on getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentGivenOpensMainAfterFiveSeconds() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds in there is no start yet; the next second brings the total to five, the
        // delay the test name gives for opening MainActivity.
        idleFor(4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(1);
        assertOpenedMain(activity);
    }

    @Test
    public void appOpenAdThatFailsToShowStillOpensMain() {
        // This ad reports a failure through the callback the splash registers, so
        // setFullScreenContentCallback has to be called before show or callback would still be
        // null.
        AppOpenAd.testAd = new AppOpenAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "Cannot show.", "test"));
            }
        };
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The same five seconds as the consent-given case, so a failed ad adds no delay before
        // MainActivity.
        idleFor(5);
        assertOpenedMain(activity);
    }

    @Test
    public void offlineConsentErrorShowsRetryAndExit() {
        ConsentInformation.updateError = new FormError(2, "offline");
        // Kept so the same network can be restored later in the test.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // With no active network the consent error takes the offline path that shows the dialog;
        // consentErrorWhileOnlineShowsNoDialogAndStays covers the same error with the network left
        // up.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Still offline: retry shows the dialog again.
        dialog.findViewById(R.id.btn_try).performClick();
        assertTrue(dialog.isShowing());

        // Online with consent: retry reruns the consent step and the splash moves on.
        ConsentInformation.updateError = null;
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.btn_try).performClick();
        // The dialog closes at once on the click, while the start of MainActivity still waits for
        // the five-second idle below.
        assertFalse(dialog.isShowing());
        idleFor(5);
        assertOpenedMain(activity);
    }

    @Test
    public void exitClosesDialogAndSplash() {
        ConsentInformation.updateError = new FormError(2, "offline");
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Six seconds is past the five-second timer, so a null start here shows the timer opens
        // nothing after exit.
        idleFor(6);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentErrorWhileOnlineShowsNoDialogAndStays() {
        ConsentInformation.updateError = new FormError(3, "server");
        // The network is left as Robolectric's default active connection, so this error takes the
        // online path.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(6);
        // No dialog and, even after six seconds, no started screen: the splash stays where it is.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
