/*
 * Robolectric tests for MirrorActivity. Before each test, a 40×40 gradient photo is written as a
 * PNG, its path is put in RateUsHelper.selectedPath, and the activity is built and resumed. Each
 * test then reads the bitmap in mirror_image and compares sampled pixels with the source photo.
 * The row and click helpers scroll a list, idle the main looper so the holder is bound, and tap
 * its selection_frame. The three tests cover the opening state with up navigation, every mirror
 * entry, and a frame laid over a mirror followed by saving into PhotoShareActivity.
 */
package com.evsano.piccollage.editor.mirror.photo_mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.blend.RateUsHelper;

import com.evsano.piccollage.editor.mirror.PhotoShareActivity;
import com.evsano.piccollage.editor.mirror.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorActivityTest {

    /** Sample points, one per quarter, each the mirror image of the others: TL, TR, BL, BR. */
    static final int[][] POINTS = {{5, 8}, {34, 8}, {5, 31}, {34, 31}};

    Bitmap photo;
    ActivityController<MirrorActivity> controller;
    MirrorActivity activity;

    @Before
    public void openWithPhoto() throws Exception {
        // Colour follows position, so the halves differ and a reflection tells from a copy.
        photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            // Red grows with x and green with y, and the largest value is 39 * 6 = 234, which
            // stays within 0..255. For example, (5,8) is rgb(30,48,100) and (34,8) is
            // rgb(204,48,100), so a sampled colour shows where it came from.
            for (int y = 0; y < 40; y++) photo.setPixel(x, y, Color.rgb(x * 6, y * 6, 100));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so decoded pixels equal the ones
            // set and the tests can use exact equality.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This is set before setup(), which runs creation through resume, so the path is in place
        // while the activity starts.
        RateUsHelper.selectedPath = file.getAbsolutePath();
        controller = Robolectric.buildActivity(MirrorActivity.class, new Intent()).setup();
        activity = controller.get();
    }

    Bitmap shown() {
        // This assumes the view holds a BitmapDrawable; any other drawable makes the cast throw
        // and fails the test.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mirror_image)).getDrawable()).getBitmap();
    }

    RecyclerView.ViewHolder row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        // Idling lets the scroll lay out and bind the row; without it
        // findViewHolderForAdapterPosition can return null and the caller would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    void click(int listId, int position) {
        row(listId, position).itemView.findViewById(R.id.selection_frame).performClick();
        // Work posted by the click runs before the caller reads the shown bitmap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithFirstEffectSelectedAndUpArrowGoesBack() {
        Bitmap shown = shown();
        assertEquals(40, shown.getWidth());
        assertEquals(photo.getPixel(5, 8), shown.getPixel(5, 8));
        // The photo's top-left sample also appears at top-right, so M-1 reflects the left half
        // onto the right, as row 0 of the table in the next test expects.
        assertEquals(photo.getPixel(5, 8), shown.getPixel(34, 8));
        // 3D-1, which its list marks as chosen, is laid over from the start.
        assertEquals(Color.rgb(244, 67, 54), shown.getPixel(0, 0));
        RecyclerView.ViewHolder first = row(R.id.rvMirror, 0);
        assertEquals("M-1", ((TextView) first.itemView.findViewById(R.id.label_text)).getText().toString());
        // Row 0 is labelled M-1 and painted with item_selected, which matches the effect shown at
        // start.
        assertEquals(activity.getColor(R.color.item_selected),
                ((ColorDrawable) first.itemView.findViewById(R.id.background).getBackground()).getColor());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMirrorEffectReflectsItsPart() {
        // Per entry, which sample point of the photo each quarter's sample point shows.
        int[][] expected = {{0, 0, 2, 2}, {1, 1, 3, 3}, {0, 1, 0, 1}, {2, 3, 2, 3},
                {0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}};
        assertEquals(expected.length, ((RecyclerView) activity.findViewById(R.id.rvMirror)).getAdapter().getItemCount());
        // Going from the last entry down, every click picks a different entry than the one before,
        // and M-1 (selected at start) comes last, after M-2.
        for (int i = expected.length - 1; i >= 0; i--) {
            click(R.id.rvMirror, i);
            Bitmap shown = shown();
            for (int q = 0; q < 4; q++) {
                int[] at = POINTS[q];
                int[] from = POINTS[expected[i][q]];
                // Example for M-2 (i = 1), quarter 0: the point checked is (5,8) and the source is
                // POINTS[1] = (34,8), so the right half shows on the left.
                assertEquals("M-" + (i + 1) + " quarter " + q, photo.getPixel(from[0], from[1]), shown.getPixel(at[0], at[1]));
            }
        }
    }

    @Test
    public void frameLiesOverMirrorAndSaveOpensSharing() {
        // This picks the second 3D frame, then M-2, to check that the frame stays on top of the
        // changed mirror.
        click(R.id.rvThreeD, 1);
        click(R.id.rvMirror, 1);
        Bitmap shown = shown();
        assertEquals(Color.rgb(76, 175, 80), shown.getPixel(0, 0));
        // Both the corner and the middle of the right edge carry the frame colour, so the frame
        // spans the border and not just one corner.
        assertEquals(Color.rgb(76, 175, 80), shown.getPixel(39, 20));
        // The middle stays the mirrored photo (M-2: right onto left).
        assertEquals(photo.getPixel(34, 8), shown.getPixel(5, 8));
        assertEquals(photo.getPixel(34, 8), shown.getPixel(34, 8));

        activity.findViewById(R.id.savebtn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's path comes back through the share intent under storePathKey, and it
        // must contain the app name.
        String path = share.getStringExtra(RateUsHelper.storePathKey);
        assertTrue(path.contains(activity.getString(R.string.app_name)));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(40, saved.getWidth());
        // The ranges accept the frame colour seen on screen (green 175, red 76) at the saved
        // file's corner, without needing the saved pixel to match exactly.
        assertTrue(Color.green(saved.getPixel(1, 1)) > 150 && Color.red(saved.getPixel(1, 1)) < 120);
    }
}
