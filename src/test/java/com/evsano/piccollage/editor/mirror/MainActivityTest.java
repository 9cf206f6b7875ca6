/*
 * Robolectric tests of MainActivity's home screen. They cover the feature buttons that launch a
 * photo picker and pass on the picked path, the app list loaded from a local ApiServer, the
 * back-press dialogs, the banner timer, first-launch seeding and the settings button.
 * Server-backed tests point the app at the server through the api.base.url system property, and
 * stopServer clears the property and stops any server after each test. waitFor polls while
 * draining the main looper, because network and seeding results are posted back to it. pick runs
 * one button, picker and result round trip.
 */
package com.evsano.piccollage.editor.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.dwi.lib.models.AppData;
import com.evsano.piccollage.editor.mirror.photo_Blender.CropActivity;
import com.evsano.piccollage.editor.mirror.photo_collage.CollageActivity;
import com.evsano.piccollage.editor.mirror.photo_gallery.ActivityMyAlbum;
import com.evsano.piccollage.editor.mirror.photo_mirror.MirrorActivity;
import com.evsano.piccollage.editor.mirror.widget.BannerSlider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import api.ApiConstants;
import app.blend.BlendDatabase;
import app.blend.RateUsHelper;
import server.ApiServer;
import server.ServerHandle;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Stays null unless a test started a server that is still running.
     */
    private ServerHandle server;

    @After
    public void stopServer() {
        System.clearProperty("api.base.url");
        if (server != null) server.stop();
    }

    private static MainActivity start() {
        // setup drives the activity through create, start and resume, so its views are laid out
        // before the test touches them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds 50 ms apart, about 10 seconds in all. Each round idles the main looper
        // so posted callbacks can run, and the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks the button, answers the photo picker it launched with data, returns what started next. */
    private static Intent pick(MainActivity activity, int buttonId, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(buttonId).performClick();
        // The picker shows up both as a start-for-result and as a plain started activity.
        // Consuming both here leaves the next read free to return the screen opened after the
        // result.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(picker.intent, shadow.getNextStartedActivity());
        // data may be an intent with no Uri or null. Idling runs whatever the result handler
        // posted.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the result started nothing.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void eachFeatureButtonOpensItsScreenOnAPickedImage() {
        MainActivity activity = start();
        // The themes ask for monospace, which CustomFontApp replaced with assets/Nirmala.ttf.
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "Nirmala.ttf"),
                ((TextView) activity.findViewById(R.id.btnCollage)).getTypeface());
        // The path of this file Uri, /sdcard/DCIM/photo.jpg, is what every screen below must
        // receive.
        Uri photo = Uri.parse("file:///sdcard/DCIM/photo.jpg");

        Intent collage = pick(activity, R.id.btnCollage, new Intent().setData(photo));
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        ArrayList<String> paths = collage.getStringArrayListExtra("selectedImgList");
        assertEquals("/sdcard/DCIM/photo.jpg", paths.get(0));

        Intent blend = pick(activity, R.id.btnBlend, new Intent().setData(photo));
        assertEquals(CropActivity.class.getName(), blend.getComponent().getClassName());
        // The blend button goes to CropActivity with gotoActivityKey set to "1", and the path
        // travels in the static RateUsHelper.selectedPath rather than in the intent.
        assertEquals("1", blend.getStringExtra(RateUsHelper.gotoActivityKey));
        assertEquals("/sdcard/DCIM/photo.jpg", RateUsHelper.selectedPath);

        // Clearing the static value proves that the editor button sets it again.
        RateUsHelper.selectedPath = null;
        Intent editor = pick(activity, R.id.btnEditor, new Intent().setData(photo));
        assertEquals(MirrorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/photo.jpg", RateUsHelper.selectedPath);

        activity.findViewById(R.id.btnGallery).performClick();
        assertEquals(ActivityMyAlbum.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPickerOpensNothing() {
        MainActivity activity = start();
        // An intent with no data and a null intent must both start nothing.
        assertNull(pick(activity, R.id.btnCollage, new Intent()));
        assertNull(pick(activity, R.id.btnBlend, null));
    }

    @Test
    public void appListShowsServerAppsAndInstallIsPostedOnce() throws Exception {
        // Port 0 lets the server pick a free port. The property is set before start so the
        // activity reads the local address.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.gv_app_list);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_app_list).getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Frame Studio", ((AppData) grid.getAdapter().getItem(0)).getAppName());
        // Building the first cell checks that the adapter binds the app name into the view, not
        // just that it holds the data.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Frame Studio", ((TextView) first.findViewById(R.id.appName)).getText().toString());

        android.content.SharedPreferences prefs = activity.getSharedPreferences(
                ApiConstants.installPrefsName, Context.MODE_PRIVATE);
        // Waits until the install prefs hold installValue under installKey.
        waitFor(() -> ApiConstants.installValue.equals(prefs.getString(ApiConstants.installKey, "")));
    }

    @Test
    public void appListStaysHiddenWhenServerIsDown() throws Exception {
        // Starting and then stopping the server gives a port nothing listens on. Nulling the field
        // keeps stopServer from stopping it a second time.
        server = ApiServer.start(0);
        int port = server.port();
        server.stop();
        server = null;
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        MainActivity activity = start();
        // A failed request gives no event to wait for, so a fixed pause lets it fail before the
        // checks. The list must stay hidden and no install value may be stored.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_app_list).getVisibility());
        assertEquals("", activity.getSharedPreferences(ApiConstants.installPrefsName, Context.MODE_PRIVATE)
                .getString(ApiConstants.installKey, ""));
    }

    @Test
    public void backShowsRateUsUntilRatedThenExitConfirmation() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog rateUs = ShadowDialog.getLatestDialog();
        assertTrue(rateUs.isShowing());
        // Rating closes the dialog and opens the store page for this package. The next back press
        // then shows a different dialog, an exit confirmation that finishes the activity only on
        // its positive button.
        rateUs.findViewById(R.id.btnrate).performClick();
        assertFalse(rateUs.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rateUs, exit);
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsCloseKeepsAskingAndExitFinishes() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        // Closing the dialog neither finishes the activity nor stops the prompt. The next back
        // press shows a fresh rate-us dialog, whose exit text finishes the activity directly.
        first.findViewById(R.id.imgclose).performClick();
        assertFalse(first.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.findViewById(R.id.btnrate) != null);
        second.findViewById(R.id.txtexit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannersLoopEverySixSeconds() {
        MainActivity activity = start();
        BannerSlider slider = activity.findViewById(R.id.bannerSlider);
        assertEquals(6, slider.getAdapter().getCount());
        // At 5.9 s into each step the page has not changed, and at 6.0 s it has moved one on. The
        // sixth step wraps from page 5 to page 0.
        for (int i = 1; i <= 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
            assertEquals((i - 1) % 6, slider.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(i % 6, slider.getCurrentItem());
        }
    }

    @Test
    public void firstLaunchSeedsBlendBackgroundsOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String seededDir = new java.io.File(context.getFilesDir(), "BlendBackground").getPath();
        start();
        // The seeding ends by pointing the bundled background at its copy in the files folder.
        waitFor(() -> {
            for (Object bg : new BlendDatabase(context).loadDownloadedBlends()) {
                String image = ((com.evsano.piccollage.editor.mirror.Model_Class.BlendBG) bg).getImage();
                if (image != null && image.startsWith(seededDir)) return true;
            }
            return false;
        });
        int seeded = new BlendDatabase(context).getBlendBGList().size();
        assertTrue(seeded > 0);

        // A second launch after seeding must not add entries. The pause gives any repeated seeding
        // time to show up in the count.
        start();
        Thread.sleep(300);
        assertEquals(seeded, new BlendDatabase(context).getBlendBGList().size());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
