/*
 * Robolectric tests drive the collage editor from a launch intent that carries three generated
 * photo files. They cover switching layouts, the adjust sliders, backgrounds and canvas ratio,
 * editing one cell (rotate, flip, filter, replace, crop), swapping cells by drag and drop, and
 * saving from the back dialog. Setup builds a fresh activity before each test. The click helpers
 * advance the main looper after each action, so posted work has landed before the assertions run.
 * Pixel checks read bitmaps from the cell views or from a drawn snapshot, and the black top-left
 * quarter of every photo shows which way a picture is turned.
 */
package com.evsano.piccollage.editor.mirror.photo_collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.blend.NetworkUtils;
import app.blend.RateUsHelper;

import com.evsano.piccollage.editor.mirror.PhotoShareActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.pip.PorterShapeImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /**
     * Photo i is filled with COLORS[i], so cell i is always checked against COLORS[i].
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    Context context;
    /**
     * Kept in launch order; a test may overwrite an entry and launch its own activity with the
     * changed list.
     */
    ArrayList<String> paths = new ArrayList<>();
    CollageActivity activity;

    @Before
    public void openWithThreePhotos() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A device with OpenGL ES 2.0, which GPUImage requires; the grid task runs inline.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // AsyncTask work runs at once on the calling thread, so the photo-loading task has
        // finished when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // All three photos are 80 wide, with heights 40, 60 and 80, so each has a different shape.
        for (int i = 0; i < 3; i++) paths.add(photo("photo" + i + ".png", 80, 40 + 20 * i, COLORS[i]));
        activity = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putStringArrayListExtra("selectedImgList", new ArrayList<>(paths))).setup().get();
        // Runs whatever setup posted to the main looper, such as the first layout and the loaded
        // bitmaps, before any test looks at the cells.
        idle();
    }

    /** A photo of one colour with a black top-left quarter, so turns and flips can be told apart. */
    String photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // For the 80x40 photo this blackens x 0..39 and y 0..19, exactly the top-left quarter.
        for (int x = 0; x < width / 2; x++) for (int y = 0; y < height / 2; y++) bitmap.setPixel(x, y, Color.BLACK);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The largest difference over red, green and blue is divided by 4, so each channel may be off
     * by up to 3 and alpha is ignored. For example, 255 against 252 passes (3/4 = 0), but 255
     * against 251 fails (4/4 = 1).
     */
    static void assertColor(int expected, int actual) {
        assertEquals(0, Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual)))) / 4);
    }

    void idle() {
        // Also moves the clock 100 ms forward, so messages posted with a delay of up to that long
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    Bitmap cell(int i) {
        // A cell must hold a BitmapDrawable for this cast; a cell whose photo failed to load
        // yields a null bitmap here.
        return ((BitmapDrawable) activity.shapeImageViews[i].getDrawable()).getBitmap();
    }

    /** Which corner of the cell's picture is black: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
    int blackCorner(Bitmap b) {
        // Each sample sits one pixel in from both edges of its corner.
        int[][] corners = {{1, 1}, {b.getWidth() - 2, 1}, {1, b.getHeight() - 2}, {b.getWidth() - 2, b.getHeight() - 2}};
        // The pixel must be exactly black; the first matching corner wins, and -1 means no corner
        // is black.
        for (int i = 0; i < 4; i++) if (b.getPixel(corners[i][0], corners[i][1]) == Color.BLACK) return i;
        return -1;
    }

    void tab(int position) {
        activity.toolTabs.getTabAt(position).performClick();
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a row the way a finger does, through the list's touch listener. */
    void tap(RecyclerView list, int position) {
        // Returns a row only once the list has laid it out, so the list must be visible and
        // measured before this is called.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart reach the list's item touch listener as a
        // single tap, which performClick on the row would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void firstLayoutShowsThePhotosAndGridAndAdjustChangeTheCanvas() {
        // With three photos the editor opens on collage_3_1.
        assertEquals(R.layout.collage_3_1, activity.collageLayoutId);
        View frame = activity.canvasFrame;
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));
        int[] origin = new int[2];
        frame.getLocationInWindow(origin);
        for (int i = 0; i < 3; i++) {
            PorterShapeImageView view = activity.shapeImageViews[i];
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Three quarters across and down lands in the bottom-right quarter of each cell, away
            // from the black quarter, so only the photo colour should show there.
            int x = at[0] - origin[0] + view.getWidth() * 3 / 4;
            int y = at[1] - origin[1] + view.getHeight() * 3 / 4;
            assertColor(COLORS[i], shot.getPixel(x, y));
            assertEquals(0, blackCorner(cell(i)));
        }

        tab(0);
        RecyclerView layouts = activity.findViewById(R.id.collageRecycler);
        // Three photos offer two layouts.
        assertEquals(2, layouts.getAdapter().getItemCount());
        layouts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_thumb).performClick();
        idle();
        assertEquals(R.layout.collage_3_2, activity.collageLayoutId);
        // The old layout is replaced, not stacked under the new one.
        assertEquals(1, activity.gridContainer.getChildCount());
        for (int i = 0; i < 3; i++) assertColor(COLORS[i], cell(i).getPixel(cell(i).getWidth() - 2, cell(i).getHeight() - 2));

        tab(1);
        ((SeekBar) activity.findViewById(R.id.seekBarPadding)).setProgress(20);
        // Padding progress maps one to one onto the canvas container's padding in pixels.
        assertEquals(20, activity.canvasContainer.getPaddingTop());
        click(R.id.tabIconTwo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarCorner).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekBarCorner)).setProgress(30);
        // Corner progress becomes the radius of the rounded cells unchanged.
        assertEquals(30.0, activity.roundedLayouts[2].getCornerRadius(), 0);
        click(R.id.tabIconThree);
        ((SeekBar) activity.findViewById(R.id.seekBarMargin)).setProgress(15);
        // On collage_3_2 the margin shows up as padding of the inner relative layouts.
        assertEquals(15, activity.relativeLayouts[1].getPaddingLeft());

        // Back on the first layout, whose cells are spaced by margins, the settings carry over.
        activity.onCollageSelected(0);
        idle();
        // In the first layout the same margin is applied through each cell's layout params instead
        // of padding.
        assertEquals(15, activity.cellLayoutParams[1].leftMargin);
        assertEquals(30.0, activity.roundedLayouts[0].getCornerRadius(), 0);
        assertEquals(20, activity.canvasContainer.getPaddingTop());
    }

    @Test
    public void aPhotoThatDoesNotDecodeLeavesOnlyItsCellEmpty() throws Exception {
        File broken = new File(context.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        // The middle path now points at a file of plain text bytes; the other two photos stay
        // valid.
        paths.set(1, broken.getAbsolutePath());
        activity = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putStringArrayListExtra("selectedImgList", paths)).setup().get();
        idle();
        // A failed decode still keeps all three cells in place.
        assertEquals(3, activity.shapeImageViews.length);
        assertEquals(null, cell(1));
        assertColor(COLORS[2], cell(2).getPixel(cell(2).getWidth() - 2, cell(2).getHeight() - 2));
    }

    @Test
    public void aBitmapMaskKeepsItsAspectRatioInTheCell() {
        // A bare view outside the activity, so only the mask logic is measured.
        PorterShapeImageView view = new PorterShapeImageView(context, null);
        // A 10x20 mask in a 40x40 view keeps its 1:2 ratio at 20x40, centred over x 10 to 30. So
        // (20,20) falls inside and shows red, while (2,20) falls outside and stays transparent; a
        // stretched mask would cover both.
        Bitmap mask = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        view.setShape(new BitmapDrawable(context.getResources(), mask));
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 40, 40);
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, shot.getPixel(2, 20));
    }

    @Test
    public void backgroundsAndRatioChangeTheCanvas() {
        tab(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundTab).getVisibility());
        // Pattern row 1 becomes the canvas background as a repeating tile.
        tap(activity.findViewById(R.id.patternRecycler), 1);
        BitmapDrawable pattern = (BitmapDrawable) activity.canvasContainer.getBackground();
        assertEquals(Shader.TileMode.REPEAT, pattern.getTileModeX());

        click(R.id.btnTwo);
        tap(activity.findViewById(R.id.colorRecycler), 0);
        // The expected colours come from the same lists the pickers show, read through
        // NetworkUtils.
        int red = NetworkUtils.getColorList().get(0);
        assertEquals(red, ((ColorDrawable) activity.canvasContainer.getBackground()).getColor());
        tap(activity.findViewById(R.id.shadeRecycler), 2);
        int shade = NetworkUtils.getShadeList(0).get(2);
        // Makes sure the shade differs from the base colour, so the next check proves the shade
        // replaced it.
        assertTrue(shade != red);
        assertEquals(shade, ((ColorDrawable) activity.canvasContainer.getBackground()).getColor());

        click(R.id.btnThree);
        tap(activity.findViewById(R.id.gradientRecycler), 0);
        BitmapDrawable gradient = (BitmapDrawable) activity.canvasContainer.getBackground();
        assertNotSame(pattern, gradient);
        // A null tile mode means the gradient is drawn once and not tiled, unlike the pattern.
        assertEquals(null, gradient.getTileModeX());

        tab(2);
        tab(5);
        int width = activity.screenWidth;
        tap(activity.findViewById(R.id.ratioRecycler), 1);
        // Ratio row 1 makes the frame 4:5 with its height equal to the screen width. For a
        // 320-pixel screen the frame would be 256 by 320.
        assertEquals(width * 4 / 5, activity.canvasFrame.getWidth());
        assertEquals(width, activity.canvasFrame.getHeight());
    }

    @Test
    public void cellMenuEditsOnlyTheChosenCell() throws Exception {
        // Kept by reference, so the end of the test can prove the other two cells were never
        // touched.
        Bitmap first = cell(0);
        Bitmap third = cell(2);
        activity.shapeImageViews[1].performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageMenuLayout).getVisibility());
        int width = cell(1).getWidth();
        int height = cell(1).getHeight();

        click(R.id.btnRotate);
        // A quarter turn swaps the bitmap's width and height.
        assertEquals(height, cell(1).getWidth());
        assertEquals(width, cell(1).getHeight());
        // The black quarter moves from top-left to top-right, which is a clockwise turn.
        assertEquals(1, blackCorner(cell(1)));
        click(R.id.btnHFlip);
        // A horizontal flip mirrors top-right back to top-left.
        assertEquals(0, blackCorner(cell(1)));
        click(R.id.btnVFlip);
        // A vertical flip then moves it to bottom-left; the line after checks that the activity's
        // bitmaps list holds the same edited picture.
        assertEquals(2, blackCorner(cell(1)));
        assertEquals(2, blackCorner((Bitmap) activity.bitmaps.get(1)));

        // GPUImage needs a GL context to render, so a stand-in renders: it paints the filter's
        // choice into the cell.
        GPUImageFilter[] chosen = new GPUImageFilter[1];
        // Replaces the activity's GPUImage field, so this works only because the filter path reads
        // that field when a filter is tapped.
        activity.gpuImage = new GPUImage(activity) {
            @Override
            public void setFilter(GPUImageFilter filter) {
                chosen[0] = filter;
            }

            @Override
            public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
                // A grey copy makes the filtered result unmistakable in the cell.
                Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                out.eraseColor(Color.GRAY);
                return out;
            }
        };
        click(R.id.btnFilter);
        RecyclerView filters = activity.findViewById(R.id.filterRecycler);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // The filter list stands above the cell's menu, which stays open, not under it.
        View menu = activity.findViewById(R.id.imageMenuLayout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(menu.getTop(), activity.findViewById(R.id.toolPanel).getBottom());
        // Filter row 1 is expected to be the grayscale filter.
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter_preview).performClick();
        idle();
        assertTrue(chosen[0] instanceof GPUImageGrayscaleFilter);
        assertEquals(Color.GRAY, cell(1).getPixel(0, 0));

        click(R.id.btnReplace);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Replace asks for a photo through the system photo picker action.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        String yellow = photo("yellow.png", 50, 50, Color.YELLOW);
        // The picker's answer is delivered as a file URI of a new 50x50 yellow photo.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(yellow))));
        idle();
        // (40,40) lies in the bottom-right of the 50x50 photo, outside its black 25x25 quarter.
        assertColor(Color.YELLOW, cell(1).getPixel(40, 40));
        // The replaced path is stored in slot 1 of the activity's path list.
        assertEquals(yellow, activity.selectedImages.get(1));

        assertSame(first, cell(0));
        assertSame(third, cell(2));
    }

    @Test
    public void cropGoesThroughCropImageActivityAndChangesOnlyTheChosenCell() {
        Bitmap second = cell(1);
        activity.shapeImageViews[0].performClick();
        click(R.id.btnCrop);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
        // The crop request uses request code 4, which the result handler must match.
        assertEquals(4, request.requestCode);
        Bitmap original = cell(0);

        // A cancelled crop leaves the cell alone.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertSame(original, cell(0));

        // Robolectric does not start the requested activity, so the test builds the crop screen
        // itself from the same intent.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        idle();
        RecyclerView options = crop.findViewById(R.id.op_list);
        // Option row 1 locks the crop box to a fixed ratio.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(crop.cropView.isFixAspectRatio());
        crop.findViewById(R.id.btn_crop).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropped picture is handed back through the static CollageActivity.cropBitmap, not
        // through the result intent.
        Bitmap cropped = CollageActivity.cropBitmap;
        assertNotSame(original, cropped);
        // With the ratio fixed, the crop comes out square to within one pixel.
        assertEquals(cropped.getWidth(), cropped.getHeight(), 1);

        // The OK result carries no data, so the editor must take the picture from cropBitmap.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertSame(cropped, cell(0));
        assertSame(cropped, activity.bitmaps.get(0));
        assertSame(second, cell(1));
    }

    @Test
    public void droppingOneCellOnAnotherSwapsThem() {
        PorterShapeImageView dragged = activity.shapeImageViews[0];
        PorterShapeImageView target = activity.shapeImageViews[2];
        Bitmap first = cell(0);
        Bitmap third = cell(2);
        // A long click starts the drag on the first cell.
        assertTrue(dragged.performLongClick());

        // The dragged cell turns down its own drag, while the target cell accepts it.
        assertFalse(dragged.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, dragged)));
        assertTrue(target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, dragged)));
        assertTrue(target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, dragged)));

        // The bitmaps and paths trade places between cells 0 and 2, and the middle cell keeps its
        // own.
        assertSame(third, cell(0));
        assertSame(first, cell(2));
        assertEquals(paths.get(2), activity.selectedImages.get(0));
        assertEquals(paths.get(0), activity.selectedImages.get(2));
        assertSame(third, activity.bitmaps.get(0));
        assertEquals(paths.get(1), activity.selectedImages.get(1));
    }

    DragEvent drag(int action, View from) {
        // The dragged view is passed as the event's local state, which is how the target learns
        // where the drag came from.
        return DragEvent.obtain(action, 0, 0, 0, 0, 0, from, null, null, null, null, false);
    }

    @Test
    public void saveFromTheBackDialogWritesThePictureAndOpensSharing() throws Exception {
        // The first back press with unsaved work opens a dialog instead of leaving.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button is the one that saves.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's path reaches the share screen as an extra under
        // RateUsHelper.storePathKey.
        String path = share.getStringExtra(RateUsHelper.storePathKey);
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                context.getString(R.string.app_name)), saved.getParentFile());
        // The media scanner is told of the new file, so galleries can find it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(path));
        // The saved picture is 1000 pixels wide.
        assertEquals(1000, picture.getWidth());
        // The third photo fills the lower half of the first layout.
        assertColor(COLORS[2], picture.getPixel(750, picture.getHeight() * 7 / 8));

        // Once saved, back leaves without asking again.
        activity.onBackPressed();
        // The second back press skips the dialog because a save has already happened.
        assertTrue(activity.isFinishing());
    }
}
