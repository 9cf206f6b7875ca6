/*
 * Checks the background and overlay library screens for rows whose image is not downloaded yet.
 * Each test fills a BlendDatabase with the default entries, points ApiConstants.assetBaseUrl at an
 * AssetServer port and builds the library with the libraryClickKey extra. It then drives row 1 of
 * the rvPIP list. The first test uses a server that has already stopped, so the download fails.
 * The second shrinks the screen so a download ends while its row is scrolled away, then waits for
 * the database count to rise and taps the row.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.idle;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.IntSupplier;

import api.ApiConstants;
import app.blend.BlendDatabase;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import server.AssetServer;
import server.ServerHandle;

/** The background library's rows when an entry is not downloaded yet or its download fails. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBlendBGSelectionTest {

    @Test
    public void undownloadedRowAsksForTheDownloadAndAFailedDownloadOffersItAgain() throws Exception {
        ServerHandle gone = AssetServer.start(0);
        // Started and then stopped, so the port was just free and connections to it fail.
        gone.stop();
        ApiConstants.assetBaseUrl = "http://127.0.0.1:" + gone.port() + AssetServer.BASE_PATH;
        BlendDatabase db = new BlendDatabase(RuntimeEnvironment.getApplication());
        for (BlendBG bg : NetworkUtils.loadDefaultBlends()) db.insertBlend(bg);
        ActivityBlendBGSelection library = Robolectric.buildActivity(ActivityBlendBGSelection.class,
                new Intent().putExtra(RateUsHelper.libraryClickKey, RateUsHelper.callFromBlendMeKey)).setup().get();
        idle();
        RecyclerView rows = library.findViewById(R.id.rvPIP);
        // Row 1 is an entry not downloaded yet, as the toast after the tap shows.
        View row = rows.findViewHolderForAdapterPosition(1).itemView;

        row.performClick();
        assertEquals("First Download this Image", ShadowToast.getTextOfLatestToast());
        // The tap only warns; the library stays open.
        assertFalse(library.isFinishing());

        row.findViewById(R.id.imageUpdate).performClick();
        // The progress layout leaving view marks the end of the failed download; the update icon
        // is shown again, so the download can be retried.
        waitFor(() -> row.findViewById(R.id.progressBar_Layout).getVisibility() != View.VISIBLE);
        assertTrue(row.findViewById(R.id.imageUpdate).isShown());
        // Two blends are recorded as downloaded after the failed attempt.
        assertEquals(2, db.loadDownloadedBlends().size());
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void aDownloadThatEndsOffScreenStillLeavesItsRowDownloaded() throws Exception {
        ServerHandle assets = AssetServer.start(0);
        ApiConstants.assetBaseUrl = "http://127.0.0.1:" + assets.port() + AssetServer.BASE_PATH;
        BlendDatabase db = new BlendDatabase(RuntimeEnvironment.getApplication());
        for (BlendBG bg : NetworkUtils.loadDefaultBlends()) db.insertBlend(bg);
        for (Overlay overlay : NetworkUtils.loadDefaultOverlays()) db.insertOverlay(overlay);
        try {
            for (Class<? extends Activity> screen : Arrays.asList(ActivityBlendBGSelection.class, OverlaySelectionActivity.class)) {
                Activity library = Robolectric.buildActivity(screen,
                        new Intent().putExtra(RateUsHelper.libraryClickKey, RateUsHelper.callFromBlendMeKey)).setup().get();
                idle();
                RecyclerView rows = library.findViewById(R.id.rvPIP);
                rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageUpdate).performClick();
                // Scrolled right after the click, so the download ends while row 1's holder is
                // detached or reused.
                rows.scrollBy(0, 10_000);
                // Null proves row 1 is no longer bound when the download completes.
                assertNull(rows.findViewHolderForAdapterPosition(1));
                // Blends and overlays are counted in separate tables, so the supplier is picked
                // per screen.
                IntSupplier downloads = screen == ActivityBlendBGSelection.class
                        ? () -> db.loadDownloadedBlends().size() : () -> db.loadDownloadedOverlays().size();
                // Read after the click; a rise in the count means the download was stored although
                // its row was gone.
                int before = downloads.getAsInt();
                waitFor(() -> downloads.getAsInt() > before);

                rows.scrollBy(0, -10_000);
                // Scrolled back, the row is bound anew, and a tap on it now closes the library
                // instead of asking for a download.
                rows.findViewHolderForAdapterPosition(1).itemView.performClick();
                assertTrue(library.isFinishing());
            }
        } finally {
            assets.stop();
        }
    }
}
