/*
 * Drives Photo_Blender_Activity as a user would, against a local AssetServer and a BlendDatabase
 * filled with the default blends and overlays. Before each test the cropper's texture size is
 * fixed and the editor's static bitmap and view fields are cleared. The editor is then built on a
 * red 300 px square handed over through MainActivity.sharedBitmap. Tests read the editor's state
 * from those statics and from drawn pixels. Screens the editor starts are finished by hand: the
 * started intent is taken from the shadow, the screen is built with it, and its result goes back
 * through receiveResult.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.idle;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.MainActivity;
import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.PhotoShareActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import api.ApiConstants;
import app.blend.BlendDatabase;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import server.AssetServer;
import server.ServerHandle;

/** The blend editor as a user drives it: layers, bars, libraries, save and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Photo_Blender_ActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Started in openEditorWithFirstPhoto and stopped in stopServer for every test.
     */
    private ServerHandle assets;
    private Photo_Blender_Activity blend;

    @Before
    public void openEditorWithFirstPhoto() throws Exception {
        // Reuses CropActivityTest's reflection setup, since pickAndCrop runs the cropper.
        new CropActivityTest().withoutGl();
        assets = AssetServer.start(0);
        System.setProperty("asset.base.url", "http://127.0.0.1:" + assets.port() + AssetServer.BASE_PATH);
        // Set from the property so the two base URLs agree.
        ApiConstants.assetBaseUrl = System.getProperty("asset.base.url");
        BlendDatabase db = new BlendDatabase(RuntimeEnvironment.getApplication());
        for (BlendBG bg : NetworkUtils.loadDefaultBlends()) db.insertBlend(bg);
        for (Overlay overlay : NetworkUtils.loadDefaultOverlays()) db.insertOverlay(overlay);
        db.close();
        // Cleared so nothing an earlier test left in these statics is seen by this one.
        Photo_Blender_Activity.sourceBitmap = null;
        Photo_Blender_Activity.blendedImageView = null;
        // The editor takes its first photo from this static: a 300 px square, all red.
        MainActivity.sharedBitmap = square(300, Color.RED);
        blend = Robolectric.buildActivity(Photo_Blender_Activity.class).setup().get();
        idle();
    }

    @After
    public void stopServer() {
        assets.stop();
    }

    @Test
    public void firstPhotoIsAFeatheredLayerThatTouchDragsAndBarsChange() {
        ViewGroup canvas = blend.findViewById(R.id.canvasContainerLayout);
        // The first photo makes exactly one layer on the canvas.
        assertEquals(1, canvas.getChildCount());
        Bitmap feathered = bitmapOf(Photo_Blender_Activity.blendedImageView);
        int mid = feathered.getWidth() / 2;
        // Feathering: a corner pixel is nearly transparent, with alpha under 10, while the centre
        // stays fully opaque.
        assertTrue(Color.alpha(feathered.getPixel(0, 0)) < 10);
        assertEquals(255, Color.alpha(feathered.getPixel(mid, mid)));
        // The layer starts at image alpha 125.
        assertEquals(125, Photo_Blender_Activity.blendedImageView.getImageAlpha());

        View layer = canvas.getChildAt(0);
        float x = layer.getX();
        touch(layer, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layer, MotionEvent.ACTION_MOVE, 30, 50);
        // A move from (10, 10) to (30, 50) shifts the layer by the 20 px difference in x; only x
        // is checked.
        assertEquals(x + 20, layer.getX(), 0.01);
        assertNotNull(Photo_Blender_Activity.sourceBitmap);

        ((SeekBar) blend.findViewById(R.id.blendSeekBar)).setProgress(2);
        // After the blend bar moves to 2, the layer is rebuilt with a different edge, and the
        // pixel 20 px in from the left is now opaque.
        Bitmap sharper = bitmapOf(Photo_Blender_Activity.blendedImageView);
        assertNotEquals(feathered.getPixel(20, mid), sharper.getPixel(20, mid));
        assertEquals(255, Color.alpha(sharper.getPixel(20, mid)));

        SeekBar alphaBar = blend.findViewById(R.id.overlaySeekBar);
        int before = drawn(Photo_Blender_Activity.blendedImageView).getPixel(mid, mid);
        // The alpha bar runs opposite to the image alpha: progress 0 gives 255, as the next test
        // shows, and the maximum gives 0, so the drawn centre changes.
        alphaBar.setProgress(alphaBar.getMax());
        assertEquals(0, Photo_Blender_Activity.blendedImageView.getImageAlpha());
        assertNotEquals(before, drawn(Photo_Blender_Activity.blendedImageView).getPixel(mid, mid));

        ((SeekBar) blend.findViewById(R.id.stickerAlphaSeekBar)).setProgress(40);
        // The sticker alpha bar's progress becomes the overlay image's alpha as is.
        assertEquals(40, ((ImageView) blend.findViewById(R.id.overlay_image)).getImageAlpha());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void barsKeepTheLayerAlphaInRangeAndAskForATouchBeforeBlending() {
        SeekBar blendBar = blend.findViewById(R.id.blendSeekBar);
        blendBar.setProgress(10);
        // Moving the blend bar before any layer has been touched only warns.
        assertEquals("Please touch on image first.", ShadowToast.getTextOfLatestToast());
        blendBar.setProgress(0);
        // Back at 0, the bar stays disabled until a layer is touched.
        assertFalse(blendBar.isEnabled());

        // The layer is as wide as this screen, 960 px, so the alpha bar runs past 255.
        SeekBar alphaBar = blend.findViewById(R.id.overlaySeekBar);
        // The maximum, 320, is above 255, yet progress 0 still maps to exactly 255, so the alpha
        // stays within 0 to 255.
        assertEquals(320, alphaBar.getMax());
        alphaBar.setProgress(0);
        assertEquals(255, Photo_Blender_Activity.blendedImageView.getImageAlpha());
    }

    @Test
    public void aSaveThatFailsSaysSoAndBackStillAsks() throws Exception {
        // A file where the album folder goes, so the picture cannot be written.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                blend.getString(R.string.app_name_folder_name));
        // An ordinary file at the album folder's path blocks the folder, so writing the picture
        // fails.
        album.getParentFile().mkdirs();
        // createNewFile returns false if something already exists there, and then the save could
        // still succeed.
        assertTrue(album.createNewFile());
        blend.findViewById(R.id.saveButton).performClick();
        // No share screen starts after a failed save.
        assertNull(shadowOf(blend).getNextStartedActivity());
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        // The sticker view is left unlocked after the failure.
        assertFalse(Photo_Blender_Activity.stickerView.isLocked());
        blend.onBackPressed();
        // Back still shows the leave dialog instead of finishing.
        assertFalse(blend.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoTabAddsASecondLayerThroughTheCropper() throws Exception {
        tab(0);
        Intent crop = pickAndCrop(Color.BLUE);
        // The cropper is told it was started from the editor, and not for a background.
        assertTrue(crop.getBooleanExtra(RateUsHelper.startFromBlendActivityKey, false));
        assertFalse(crop.getBooleanExtra(RateUsHelper.startFromBlendActivityBackgroundsKey, true));

        assertEquals(2, ((ViewGroup) blend.findViewById(R.id.canvasContainerLayout)).getChildCount());
        // The new layer is the blue photo.
        assertEquals(Color.BLUE, centre(bitmapOf(Photo_Blender_Activity.blendedImageView)));
    }

    @Test
    public void firstBgEntryCropsAnOwnPhotoSquareAsTheBackground() throws Exception {
        tab(2);
        ((RecyclerView) blend.findViewById(R.id.bgRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Background entry 0 opens the picker for a photo of the user's own; its crop comes back
        // as a square green background and adds no layer.
        pickAndCrop(Color.GREEN);

        Bitmap background = bitmapOf(blend.findViewById(R.id.background_image));
        assertEquals(background.getWidth(), background.getHeight());
        assertEquals(Color.GREEN, centre(background));
        assertEquals(1, ((ViewGroup) blend.findViewById(R.id.canvasContainerLayout)).getChildCount());
    }

    @Test
    public void backgroundLibraryDownloadJoinsTheBgListAndBecomesTheBackground() {
        tab(2);
        RecyclerView bgList = blend.findViewById(R.id.bgRecycler);
        // Two entries before the download.
        assertEquals(2, bgList.getAdapter().getItemCount());
        blend.findViewById(R.id.bgPanel).performClick();
        // Request code 8 is the background library; its row 1 is downloaded and picked.
        Intent result = downloadAndPick(8, 1);
        String path = result.getStringExtra("bgclickname");
        // The picked entry's id is 2, and its file exists on disk.
        assertEquals(2, result.getIntExtra("bgClickId", 0));
        assertTrue(new File(path).isFile());

        idle();
        // The downloaded background joins the list as a third entry, at position 2.
        assertEquals(3, bgList.getAdapter().getItemCount());
        ImageView background = blend.findViewById(R.id.background_image);
        // The downloaded file's centre colour, compared with what the background view draws.
        int downloaded = centre(BitmapFactory.decodeFile(path));
        bgList.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking entry 1 first draws something else, so the later match with the download can
        // come only from entry 2.
        waitFor(() -> background.getDrawable() != null && centre(drawn(background)) != downloaded);
        bgList.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> centre(drawn(background)) == downloaded);
    }

    @Test
    public void overlayLibraryDownloadJoinsTheLightListAndShowsOverTheCanvas() {
        tab(3);
        RecyclerView lights = blend.findViewById(R.id.overlayRecycler);
        // One light entry before the download.
        assertEquals(1, lights.getAdapter().getItemCount());
        blend.findViewById(R.id.overlayButton).performClick();
        // Request code 7 is the overlay library; its row 2 is downloaded and picked, and the
        // result names it as id 3.
        Intent result = downloadAndPick(7, 2);
        assertEquals(3, result.getIntExtra("mirrorClickId", 0));

        ImageView overlay = blend.findViewById(R.id.overlay_image);
        waitFor(() -> overlay.getDrawable() != null);
        // The light list grows to two entries.
        assertEquals(2, lights.getAdapter().getItemCount());
    }

    @Test
    public void saveWritesTheBlendedPictureAndOpensSharing() {
        blend.findViewById(R.id.saveButton).performClick();
        // A save starts PhotoShareActivity with the written file's path.
        Intent share = shadowOf(blend).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra(RateUsHelper.storePathKey));
        assertNotNull(saved);
        // Either side may be the 1000 px one, so the check accepts both.
        assertTrue(saved.getWidth() == 1000 || saved.getHeight() == 1000);
    }

    @Test
    public void backAsksYesNoOrSave() {
        blend.onBackPressed();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The negative button keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(blend.isFinishing());
        blend.onBackPressed();
        dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The neutral button saves and opens sharing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(PhotoShareActivity.class.getName(), shadowOf(blend).getNextStartedActivity().getComponent().getClassName());
        blend.onBackPressed();
        // After that save, back finishes the editor at once, with no dialog checked in between.
        assertTrue(blend.isFinishing());
    }

    /**
     * Answers the photo picker the editor opened with a photo of the colour, crops it in the
     * CropActivity the editor then starts and hands the crop back. Returns the crop's intent.
     */
    private Intent pickAndCrop(int colour) throws Exception {
        File photo = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(blend);
        // The picker's intent only has to be taken off the queue; its answer carries the photo as
        // a file URI.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The editor has stored the picked file's path in the static selectedPath, which the
        // cropper reads.
        assertEquals(photo.getPath(), RateUsHelper.selectedPath);

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        com.canhub.cropper.CropImageView cropView = crop.findViewById(R.id.cropImageView);
        // Waits for the cropper to load the photo, as CropActivityTest.open does.
        waitFor(() -> cropView.getCroppedImage() != null);
        crop.findViewById(R.id.btnCrop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands the crop's result code and data back to the editor.
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return cropIntent;
    }

    /**
     * Opens the library the editor started for requestCode, downloads the row at position from the
     * asset server, taps it and hands its result back to the editor.
     */
    private Intent downloadAndPick(int requestCode, int position) {
        ShadowActivity.IntentForResult started = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Code 8 means the background library, and any other code the overlay library.
        Class<? extends Activity> screen = requestCode == 8 ? ActivityBlendBGSelection.class : OverlaySelectionActivity.class;
        Activity library = Robolectric.buildActivity(screen, started.intent).setup().get();
        idle();
        RecyclerView rows = library.findViewById(R.id.rvPIP);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        View progress = row.itemView.findViewById(R.id.progressBar_Layout);
        row.itemView.findViewById(R.id.imageUpdate).performClick();
        // The progress layout shows while the download runs, then goes GONE with the bar at 100.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(100, ((android.widget.ProgressBar) row.itemView.findViewById(R.id.progressBar)).getProgress());
        // Tapping the downloaded row picks it and closes the library with a result.
        row.itemView.performClick();
        assertTrue(library.isFinishing());
        Intent result = shadowOf(library).getResultIntent();
        // Passes on the library's own result code rather than assuming RESULT_OK.
        shadowOf(blend).receiveResult(started.intent, shadowOf(library).getResultCode(), result);
        return result;
    }

    private void tab(int position) {
        ((SmartTabLayout) blend.findViewById(R.id.viewpagertab)).getTabAt(position).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Same event shape as StickerViewTest.touch: down time and event time both now, meta state
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static Bitmap square(int size, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static Bitmap bitmapOf(View view) {
        // Throws ClassCastException, failing the test, if the view is not an ImageView holding a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static Bitmap drawn(View view) {
        // Captures what the view draws, image alpha included, while bitmapOf returns the source
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(Bitmap bitmap) {
        // Uses integer halves, so a 200×120 image reads pixel (100, 60).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
