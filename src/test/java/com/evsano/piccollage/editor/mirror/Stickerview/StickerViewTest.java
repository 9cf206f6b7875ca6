/*
 * Exercises sticker packs in CollageActivity and Photo_Blender_Activity. A test opens an editor,
 * picks a tab and a pack row with openPack, checks the sticker grid and taps a sticker onto the
 * StickerView. It then checks the sticker by drawing the view to a bitmap and reading pixels while
 * touches drag it. The download test sends a pack's download button through
 * StickerDownloadActivity against a local AssetServer and feeds the result back to the editor. The
 * static helpers are imported by the photo_Blender tests too, and their timing rests on idle,
 * which advances the main looper 100 ms, and waitFor, which repeats that against a wall-clock
 * deadline.
 */
package com.evsano.piccollage.editor.mirror.Stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.StickerDownloadActivity;
import com.evsano.piccollage.editor.mirror.photo_Blender.Photo_Blender_Activity;
import com.evsano.piccollage.editor.mirror.photo_collage.CollageActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import api.ApiConstants;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import server.AssetServer;
import server.ServerHandle;

/** Sticker packs on the two editors' StickerView, as a user picks, moves and downloads them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private Context context;

    @Before
    public void loadPacks() {
        context = RuntimeEnvironment.getApplication();
        // Reloads the shared static RateUsHelper.selectedItems before any editor is built, so each
        // test starts from the list NetworkUtils.loadSelectedItems gives rather than whatever an
        // earlier test left.
        RateUsHelper.selectedItems = NetworkUtils.loadSelectedItems();
    }

    @Test
    public void packStickerIsAddedDraggedKeptInsideScaledSavedAndDeleted() {
        CollageActivity collage = openCollage();
        // Opens tab 3 of the tabs2 strip and taps the icon of pack 0; that pack already has
        // stickers, so the pager layout shows and its grid holds three drawn cells.
        openPack(collage, R.id.tabs2, 3, R.id.stickerRecycler, R.id.imageView, 0);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.stickerPagerLayout).getVisibility());
        assertEveryCellDrawn(collage, 3);
        // Adds the first sticker; the check just below shows it lands at the panel's centre, drawn
        // red there.
        tapGrid(collage, 0);

        StickerView view = collage.findViewById(R.id.sticker_panel);
        float w = view.getWidth(), cx = w / 2f, cy = view.getHeight() / 2f;
        // A quarter of the shorter side, the unit every offset below is measured in; for example a
        // 360×600 panel gives half = 90, so the first drag moves the sticker 135 px right.
        float half = Math.min(w, view.getHeight()) / 4f;
        assertEquals(Color.RED, pixel(view, cx, cy));
        drag(view, cx, cy, cx + 1.5f * half, cy);
        assertEquals(Color.RED, pixel(view, cx + 1.5f * half, cy));
        assertNotEquals(Color.RED, pixel(view, cx, cy));
        // Dragged far out, the centre stops at the edge.
        drag(view, cx + 1.5f * half, cy, cx + 4 * w, cy);
        assertEquals(Color.RED, pixel(view, w - 2, cy));
        // The centre was stopped at w, and this drag moves it by cx − (w − 2), so it ends at cx +
        // 2, which is c; with w = 360 and cx = 180 the centre goes from 360 by −178 to 182.
        drag(view, w - 2, cy, cx, cy);
        float c = cx + 2;
        // Before the scaling drag, the sticker does not reach 1.5·half to the right of c.
        assertNotEquals(Color.RED, pixel(view, c + 1.5f * half, cy));
        // This drag starts at (c + half, cy + half) and pulls outward by half on both axes, the
        // test name's scaling step; afterwards red reaches c + 1.5·half, where it did not before.
        drag(view, c + half, cy + half, c + 2 * half, cy + 2 * half);
        assertEquals(Color.RED, pixel(view, c + 1.5f * half, cy));

        // Saving starts the share screen, and its intent carries the written file's path, which
        // saved reads back.
        collage.findViewById(R.id.savebtn).performClick();
        Bitmap saved = saved(collage);
        // The saved image can be larger than the view, so view coordinates are scaled by the width
        // ratio; a 1080 px save of a 360 px view gives scale 3, and c = 182 reads pixel 546.
        float scale = saved.getWidth() / w;
        int red = saved.getPixel(Math.round(c * scale), Math.round(cy * scale));
        // A tolerance rather than exact Color.RED, since resampling to the saved size can blend
        // neighbouring colours.
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);

        // A zero-length drag is a tap; here it is at the upper-left offset the test name's delete
        // step uses, and afterwards no red remains at c.
        drag(view, c - 2 * half, cy - 2 * half, c - 2 * half, cy - 2 * half);
        assertNotEquals(Color.RED, pixel(view, c, cy));
    }

    @Test
    public void emptyPacksDownloadFromTheAssetServerThenShow() throws Exception {
        // Port 0 has the system pick a free port, which is read back through port().
        ServerHandle server = AssetServer.start(0);
        try {
            CollageActivity collage = openCollage();
            // Pack 2 has no stickers yet, so the no-stickers layout shows instead of the pager.
            openPack(collage, R.id.tabs2, 3, R.id.stickerRecycler, R.id.imageView, 2);
            assertEquals(View.VISIBLE, collage.findViewById(R.id.noStickersLayout).getVisibility());
            // With no server the download fails and the pack stays empty.
            ApiConstants.assetBaseUrl = "http://127.0.0.1:1/";
            // The failed download ends the download screen with RESULT_CANCELED, which is handed
            // back the same way a success would be.
            download(collage, R.id.downloadBtn, Activity.RESULT_CANCELED);
            assertEquals(View.VISIBLE, collage.findViewById(R.id.noStickersLayout).getVisibility());

            // Sets both the system property and ApiConstants.assetBaseUrl; the property is cleared
            // in finally so later tests start without it.
            System.setProperty("asset.base.url", "http://127.0.0.1:" + server.port() + AssetServer.BASE_PATH);
            ApiConstants.assetBaseUrl = System.getProperty("asset.base.url");
            download(collage, R.id.downloadBtn, Activity.RESULT_OK);
            assertEquals(View.VISIBLE, collage.findViewById(R.id.stickerPagerLayout).getVisibility());
            // The downloaded pack holds six stickers, the cell count the blend editor's grid is
            // checked for below.
            assertEquals(6, ((GridView) collage.findViewById(R.id.stickerGrid)).getAdapter().getCount());

            Photo_Blender_Activity blend = Robolectric.buildActivity(Photo_Blender_Activity.class).setup().get();
            idle();
            // In the blend editor the pack list sits on tab 4 of viewpagertab and uses a different
            // icon id; pack 3 starts empty there, so its own download button is used.
            openPack(blend, R.id.viewpagertab, 4, R.id.stickerRecycler, R.id.frameIcon, 3);
            assertEquals(View.VISIBLE, blend.findViewById(R.id.emptyStickerPanel).getVisibility());
            download(blend, R.id.downloadButton, Activity.RESULT_OK);
            assertEquals(View.VISIBLE, blend.findViewById(R.id.stickerPanel).getVisibility());
            assertEveryCellDrawn(blend, 6);
            tapGrid(blend, 0);
            StickerView view = blend.findViewById(R.id.stickerView);
            // A sticker drawn at the centre makes that pixel differ from the corner pixel at (1,
            // 1).
            assertNotEquals(pixel(view, 1, 1), pixel(view, view.getWidth() / 2f, view.getHeight() / 2f));
        } finally {
            System.clearProperty("asset.base.url");
            server.stop();
        }
    }

    /** Clicks the pack's download button, runs the download screen to its end and hands its result back. */
    private void download(Activity editor, int buttonId, int expectedResult) {
        // Clicks the button, takes the started intent, runs StickerDownloadActivity on it until it
        // finishes with expectedResult, then hands that result back to the editor.
        editor.findViewById(buttonId).performClick();
        ShadowActivity shadow = shadowOf(editor);
        // The editor starts the download screen for a result; the intent is taken from the shadow
        // and the screen is built by hand below, because Robolectric does not launch it.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(StickerDownloadActivity.class.getName(), request.getComponent().getClassName());
        StickerDownloadActivity screen = Robolectric.buildActivity(StickerDownloadActivity.class, request).setup().get();
        // The screen finishes itself only after its download work ends, and waitFor gives that
        // work real time while it keeps the main looper running.
        waitFor(screen::isFinishing);
        assertEquals(expectedResult, shadowOf(screen).getResultCode());
        // receiveResult delivers the code and data to the editor's onActivityResult, as the system
        // would once the screen closes.
        shadow.receiveResult(request, expectedResult, shadowOf(screen).getResultIntent());
        idle();
    }

    /** A collage of one green photo, on a device with OpenGL ES 2.0, which GPUImage requires; its tasks run inline. */
    public static CollageActivity openCollage() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 encodes OpenGL ES 2.0, with the major version in the upper 16 bits and the minor
        // version in the lower.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // AsyncTasks then run on the thread that calls execute, so their work is done before that
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The collage reads its photo by path from the selectedImgList extra, so the bitmap is
        // written to the cache dir first.
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Wrapped as an AssertionError so the static helper needs no throws clause and the
            // test fails at this point.
            throw new AssertionError(e);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putStringArrayListExtra("selectedImgList", paths)).setup().get();
        idle();
        return collage;
    }

    /**
     * Clicks tab number tab of the SmartTabLayout tabsId, then the icon iconId inside the row at
     * adapter position pack of listId; findViewHolderForAdapterPosition returns null for a row
     * that is not laid out, and this line would then throw.
     */
    public static void openPack(Activity editor, int tabsId, int tab, int listId, int iconId, int pack) {
        ((SmartTabLayout) editor.findViewById(tabsId)).getTabAt(tab).performClick();
        idle();
        RecyclerView packs = editor.findViewById(listId);
        packs.findViewHolderForAdapterPosition(pack).itemView.findViewById(iconId).performClick();
        idle();
    }

    /** Waits for the grid's image loads; each of its cells, the first included, then shows its sticker. */
    private static void assertEveryCellDrawn(Activity editor, int cells) {
        GridView grid = editor.findViewById(R.id.stickerGrid);
        // Counts only the grid's attached children, so cells must not exceed what fits on screen
        // at once or the count never matches.
        waitFor(() -> {
            int drawn = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                drawn += ((ImageView) grid.getChildAt(i)).getDrawable() != null ? 1 : 0;
            }
            return drawn == cells;
        });
    }

    /**
     * Builds the cell view through the adapter and passes it to performItemClick, which calls the
     * grid's item listener with position as both position and id; idle then lets the added sticker
     * lay out.
     */
    public static void tapGrid(Activity editor, int position) {
        GridView grid = editor.findViewById(R.id.stickerGrid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /**
     * Reads the path from the storePathKey extra of the next started activity and decodes that
     * file; the intent is used up, so this works once per save.
     */
    public static Bitmap saved(Activity editor) {
        Intent share = shadowOf(editor).getNextStartedActivity();
        try (FileInputStream in = new FileInputStream(share.getStringExtra(RateUsHelper.storePathKey))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Renders the whole view into a new bitmap on every call and rounds the coordinates, so 1.5f
     * reads pixel 2; coordinates outside the view make getPixel throw.
     */
    public static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(Math.round(x), Math.round(y));
    }

    /**
     * Sends down, one move and up, so the view sees a single jump from start to end, and a
     * zero-length drag acts as a tap.
     */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The last argument is metaState 0; obtain takes the event from a pool, hence recycle
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void idle() {
        // Runs only the messages due within the next 100 ms of looper time; longer delays need
        // repeated calls or waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the condition holds, for ten seconds at the most. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, because work on other threads, such as downloads,
        // advances only while real time passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once ten seconds of real time pass without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The sleep gives background threads time to run; idle then delivers whatever they
                // posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
