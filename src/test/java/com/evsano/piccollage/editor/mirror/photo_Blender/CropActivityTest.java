/*
 * Runs CropActivity on a photo file whose left half is red and right half blue, so flips and crops
 * can be checked by reading pixels. The activity takes the photo from the static
 * RateUsHelper.selectedPath and the gotoActivityKey extra. open waits until the CropImageView can
 * produce a crop. A tap on btnCrop then leaves the result in MainActivity.sharedBitmap and starts
 * Photo_Blender_Activity. withoutGl runs before each test to set the cropper's maximum texture
 * size, and Photo_Blender_ActivityTest calls it too.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.idle;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.BitmapUtils;
import com.canhub.cropper.CropImageView;
import com.evsano.piccollage.editor.mirror.MainActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.blend.RateUsHelper;

/** The cropper that hands a photo on to the blend editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void squareTabCropsASquareAndOpensTheBlendEditor() throws Exception {
        // A 300×150 photo, twice as wide as high, so a square crop has to cut it.
        CropActivity crop = open(photo(300, 150));
        SmartTabLayout tabs = crop.findViewById(R.id.viewPagerTab);
        // One click on tab 3 rotates the image by 90 degrees.
        tabs.getTabAt(3).performClick();
        assertEquals(90, ((CropImageView) crop.findViewById(R.id.cropImageView)).getRotatedDegrees());
        // Tab 1 then picks the square ratio that the crop below is checked for.
        tabs.getTabAt(1).performClick();
        crop.findViewById(R.id.btnCrop).performClick();

        // The crop arrives through this static field, not through the intent.
        Bitmap cropped = MainActivity.sharedBitmap;
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(Photo_Blender_Activity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void flipTabMirrorsThePhoto() throws Exception {
        CropActivity crop = open(photo(200, 200));
        ((SmartTabLayout) crop.findViewById(R.id.viewPagerTab)).getTabAt(4).performClick();
        // Lets the flip take effect before the crop.
        idle();
        crop.findViewById(R.id.btnCrop).performClick();

        Bitmap cropped = MainActivity.sharedBitmap;
        // Reads a few pixels in from each edge; blue now on the left and red on the right means
        // the image was mirrored across its vertical axis.
        assertEquals(Color.BLUE, cropped.getPixel(2, cropped.getHeight() / 2));
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 3, cropped.getHeight() / 2));
    }

    @Test
    public void missingPhotoSaysSoAndOkCloses() {
        // A path in the temp folder that is never created.
        RateUsHelper.selectedPath = new File(temp.getRoot(), "gone.png").getPath();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra(RateUsHelper.gotoActivityKey, "1")).setup().get();
        // The not-found dialog appears only after the activity has tried to load, so the test
        // waits for it rather than idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must match the app's string resource exactly.
        assertEquals(crop.getString(R.string.error_file_not_found), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(crop.isFinishing());
    }

    /**
     * Robolectric has no GL library for the cropper's texture-size probe: it gets the 2048 pixels
     * the probe falls back to on a device without GL.
     */
    @Before
    public void withoutGl() throws Exception {
        // mMaxTextureSize is static, so setInt takes null for the instance; setAccessible is
        // needed because getDeclaredField can return a non-public field.
        Field maxTextureSize = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        maxTextureSize.setAccessible(true);
        maxTextureSize.setInt(null, 2048);
    }

    /** A photo red on its left half and blue on its right half. */
    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // From column width/2 on, the photo is blue: for width 300 that is columns 150 to 299, and
        // for an odd width such as 201 the red side is one column narrower.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.BLUE);
        }
        // newFile fails if the name already exists, so photo can be called only once per test.
        File file = temp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private CropActivity open(File photo) {
        // The activity reads the photo's location from this static field, not from the intent.
        RateUsHelper.selectedPath = photo.getPath();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra(RateUsHelper.gotoActivityKey, "1")).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // getCroppedImage stays null until the view holds the loaded image.
        waitFor(() -> view.getCroppedImage() != null);
        return crop;
    }
}
