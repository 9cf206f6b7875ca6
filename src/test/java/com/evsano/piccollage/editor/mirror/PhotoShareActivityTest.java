/*
 * Robolectric tests of PhotoShareActivity, opened on a real saved PNG whose path is passed under
 * RateUsHelper.storePathKey. Each share button is pressed first with no target app installed,
 * expecting a toast and no launch. The buttons are pressed again after packages are added to the
 * shadow package manager, expecting an ACTION_SEND that targets the package and carries the
 * FileProvider Uri. appListComesFromTheApiServer points the static ApiConstants.apiBaseUrl at a
 * local ApiServer and restores it in finally, so other tests keep the original address.
 */
package com.evsano.piccollage.editor.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import api.ApiConstants;
import app.blend.RateUsHelper;
import com.evsano.piccollage.editor.mirror.photo_gallery.ActivityMyAlbumTest;
import server.ApiServer;
import server.ServerHandle;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {
    private File saved;

    private PhotoShareActivity openShareScreen() throws Exception {
        // Storage is set up before the picture is saved, and the saved file is kept for building
        // the expected Uri.
        ActivityMyAlbumTest.useDeviceStorage();
        saved = ActivityMyAlbumTest.savePicture(RuntimeEnvironment.getApplication(), "saved.png", 100);
        Intent intent = new Intent().putExtra(RateUsHelper.storePathKey, saved.getPath());
        return Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
    }

    @Test
    public void eachButtonSharesToItsAppOrSaysItIsMissing() throws Exception {
        PhotoShareActivity share = openShareScreen();
        // The expected Uri is built with the provider authority the activity is expected to use,
        // so assertSent can compare the two Uris for equality.
        Uri uri = FileProvider.getUriForFile(share, "com.evsano.piccollage.editor.mirror.provider", saved);

        int[] buttons = {R.id.share_instagram, R.id.share_whatsapp, R.id.share_facebook};
        String[] toasts = {"Instagram app is not installed", "Whatsapp app is not installed",
                "Facebook app is not installed"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Null means no activity was started.
            assertNull(shadowOf(share).getNextStartedActivity());
        }

        // With only com.facebook.lite installed, the Facebook button targets it. Once
        // com.facebook.katana is also installed, the button targets katana instead.
        String[] packages = {"com.instagram.android", "com.whatsapp", "com.facebook.lite"};
        for (String name : packages) {
            install(share, name);
        }
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            assertSent(shadowOf(share).getNextStartedActivity(), packages[i], uri);
        }
        install(share, "com.facebook.katana");
        share.findViewById(R.id.share_facebook).performClick();
        assertSent(shadowOf(share).getNextStartedActivity(), "com.facebook.katana", uri);

        // The others button wraps the same send intent, with no package, in a chooser.
        share.findViewById(R.id.share_others).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSent(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class), null, uri);

        // The settings menu item returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. The mask
        // checks that flag whatever other flags are set.
        shadowOf(share).clickMenuItem(R.id.action_settings);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void appListComesFromTheApiServer() throws Exception {
        ServerHandle server = ApiServer.start(0);
        // The static base URL is saved so the finally block can restore it even if an assertion
        // fails.
        String baseUrl = ApiConstants.apiBaseUrl;
        ApiConstants.apiBaseUrl = "http://127.0.0.1:" + server.port() + "/";
        try {
            GridView apps = openShareScreen().findViewById(R.id.gridView);
            // Polls up to 100 times, 50 ms apart, idling the main looper so the posted adapter
            // gets set.
            for (int i = 0; i < 100 && apps.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(4, apps.getAdapter().getCount());
        } finally {
            ApiConstants.apiBaseUrl = baseUrl;
            server.stop();
        }
    }

    private static void install(PhotoShareActivity share, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Installing into the shadow package manager makes the activity's package lookups find
        // this app.
        shadowOf(share.getPackageManager()).installPackage(info);
    }

    private static void assertSent(Intent intent, String packageName, Uri uri) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // packageName is null for the chooser's inner intent, which targets no app.
        assertEquals(packageName, intent.getPackage());
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
