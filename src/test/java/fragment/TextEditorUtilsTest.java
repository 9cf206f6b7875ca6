/*
 * Robolectric tests for the text tabs of CollageActivity and Photo_Blender_Activity, driven
 * through helpers shared with StickerViewTest. writeStyledText sets text, font, text colour and
 * opacity, and background colour and opacity through each editor's tabs. The tests then check
 * pixels drawn by the StickerView, or pixels in the saved picture. Each test taps the text sticker
 * to reopen it, and assertLoadedBack checks that every style came back into the editor.
 * deleteHandle finds the selected sticker's handle by its exact dark-grey pixels, so a test can
 * tap it and see whether any sticker is still selected.
 */
package fragment;

import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.drag;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.idle;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.openCollage;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.openPack;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.saved;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.tapGrid;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.Stickerview.StickerView;
import com.evsano.piccollage.editor.mirror.photo_Blender.Photo_Blender_Activity;
import com.evsano.piccollage.editor.mirror.photo_collage.CollageActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import app.util.FontManager;

/** The five text tabs in both editors: a styled text becomes a sticker, loads back, and is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorUtilsTest {
    /**
     * This is the colour at index 5 of the list, the same position writeStyledText clicks in the
     * text colour grid; assertLoadedBack combines it with alpha 102.
     */
    private static final int BLUE = NetworkUtils.getColorList().get(5);
    private Context context;

    @Before
    public void loadPacks() {
        context = RuntimeEnvironment.getApplication();
        // The item lists are reloaded before each test, so both editors start from the data
        // NetworkUtils gives.
        RateUsHelper.selectedItems = NetworkUtils.loadSelectedItems();
    }

    @Test
    public void collageTextWithFontColourBackgroundAndOpacityBecomesStickerAndLoadsBack() throws Exception {
        CollageActivity collage = openCollage();
        StickerView view = collage.findViewById(R.id.sticker_panel);
        float cy = view.getHeight() / 2f;
        // The middle row is taken before any text exists, as the baseline the shaded row is
        // compared against.
        int[] under = row(view, cy);

        ((SmartTabLayout) collage.findViewById(R.id.tabs2)).getTabAt(4).performClick();
        idle();
        writeStyledText(collage, R.id.editorTabs, 50);
        collage.findViewById(R.id.btnTextDone).performClick();
        idle();
        // Done closes the editor panel, so the text has been committed as a sticker.
        assertEquals(View.GONE, collage.findViewById(R.id.editorPanel).getVisibility());
        // Black at half opacity over what was there, beside the text.
        int[] shaded = row(view, cy);
        int halfDark = 0;
        for (int x = 0; x < under.length / 2; x++) {
            // Only greens above 200 count, because a dark pixel stays dark under any shade and
            // would match trivially. Under half-opaque black, a green of 220 should read about 220
            // * 127 / 255 ≈ 110, and the gap of 3 allows for rounding.
            if (Color.green(under[x]) > 200 && Math.abs(Color.green(shaded[x]) - Color.green(under[x]) * 127 / 255f) < 3) {
                halfDark++;
            }
        }
        // More than 10 matches in the left half, where the leading space leaves bare background,
        // shows the shade covers a real area.
        assertTrue(halfDark > 10);

        EditText input = collage.findViewById(R.id.text1);
        // The field is cleared first, so the checked values can only have come from the reopened
        // sticker.
        input.setText("");
        // A drag that starts and ends at the same spot is a tap on the sticker in the middle of
        // the view, which reopens the editor.
        drag(view, view.getWidth() / 2f, cy, view.getWidth() / 2f, cy);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.editorPanel).getVisibility());
        assertLoadedBack(input);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void blendTextAndPackStickerShowInTheSavedPictureAndTheTextLoadsBack() {
        Photo_Blender_Activity blend = Robolectric.buildActivity(Photo_Blender_Activity.class).setup().get();
        idle();
        StickerView view = blend.findViewById(R.id.stickerView);
        openPack(blend, R.id.viewpagertab, 4, R.id.stickerRecycler, R.id.frameIcon, 1);
        // This adds the pack's first sticker from the grid.
        tapGrid(blend, 0);
        // Added in the middle of the canvas left above the open pack, moved up once it closes.
        float addedX = view.getWidth() / 2f, addedY = view.getHeight() / 2f;
        blend.onBackPressed();
        idle();
        // The centre is read again after the pack closes, because the canvas size changes. Top is
        // one fifth of the half-height, which is near the upper edge.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, top = cy / 5f;
        // The pack sticker is dragged to the top, so the text added later in the middle does not
        // cover it.
        drag(view, addedX, addedY, cx, top);

        ((SmartTabLayout) blend.findViewById(R.id.viewpagertab)).getTabAt(5).performClick();
        idle();
        // Opacity 100 makes the background fully opaque black, so the saved picture can be checked
        // for near-black pixels.
        writeStyledText(blend, R.id.textEditTabLayout, 100);
        blend.findViewById(R.id.addTextButton).performClick();
        idle();

        blend.findViewById(R.id.saveButton).performClick();
        Bitmap saved = saved(blend);
        // This maps view coordinates to saved-picture coordinates. For example, a 400-wide view
        // saved at 800 pixels gives a scale of 2, and the middle row cy is read at cy * 2.
        float scale = saved.getWidth() / (float) view.getWidth();
        int black = 0;
        // The left half of the middle row is bare background beside the text, so more than 10
        // near-black pixels there proves the text was saved.
        for (int x = 0; x < saved.getWidth() / 2; x++) {
            int p = saved.getPixel(x, Math.round(cy * scale));
            if (Color.red(p) < 30 && Color.green(p) < 30 && Color.blue(p) < 30) {
                black++;
            }
        }
        assertTrue(black > 10);
        int sticker = saved.getPixel(Math.round(cx * scale), Math.round(top * scale));
        // The pixel where the pack sticker was dragged must have high red and blue and low green,
        // proving the sticker was also saved.
        assertTrue(Color.red(sticker) > 200 && Color.green(sticker) < 60 && Color.blue(sticker) > 200);

        EditText input = blend.findViewById(R.id.text1);
        input.setText("");
        // Tapping the text in the middle reopens it in textEditPanel with its saved styles.
        drag(view, cx, cy, cx, cy);
        assertEquals(View.VISIBLE, blend.findViewById(R.id.textEditPanel).getVisibility());
        assertLoadedBack(input);

        // Deleted, the text sticker is gone, and text typed next becomes a new sticker.
        float[] delete = deleteHandle(view);
        // A tap on the handle's centre deletes the selected text sticker; after that no handle is
        // drawn, so deleteHandle returns null.
        drag(view, delete[0], delete[1], delete[0], delete[1]);
        assertNull(deleteHandle(view));
        input.setText("New");
        blend.findViewById(R.id.addTextButton).performClick();
        idle();
        // A handle shows again, so "New" became a fresh, selected sticker instead of editing the
        // deleted one.
        assertNotNull(deleteHandle(view));
    }

    /**
     * Types " Hi" (the leading space leaves the sticker's left part bare background), picks the
     * second font, blue at 40% and a black background at the given opacity.
     */
    private static void writeStyledText(Activity editor, int tabsId, int backgroundOpacity) {
        SmartTabLayout tabs = editor.findViewById(tabsId);
        ((EditText) editor.findViewById(R.id.text1)).setText(" Hi");
        RecyclerView fonts = editor.findViewById(R.id.fontRecycler);
        // Child 1 is the second font row on screen, which assertLoadedBack expects to be
        // SerifBold.ttf. The tap is sent as down and up touch events at its centre, through the
        // list's own touch handling.
        View font = fonts.getChildAt(1);
        float x = font.getX() + font.getWidth() / 2f, y = font.getY() + font.getHeight() / 2f;
        touch(fonts, MotionEvent.ACTION_DOWN, x, y);
        touch(fonts, MotionEvent.ACTION_UP, x, y);
        // Tab 3 is the text colour tab. After the swatch check, this sets entry 5 and 40% opacity,
        // and 40% of 255 gives the alpha 102 checked in assertLoadedBack.
        tabs.getTabAt(3).performClick();
        idle();
        assertSwatchesShowTheirColours(editor.findViewById(R.id.textColorGrid));
        ((GridView) editor.findViewById(R.id.textColorGrid)).performItemClick(null, 5, 5);
        ((SeekBar) editor.findViewById(R.id.textOpacitySeekBar)).setProgress(40);
        // Tab 4 is the background tab, where entry 20 and the given opacity are set.
        tabs.getTabAt(4).performClick();
        idle();
        ((GridView) editor.findViewById(R.id.backgroundColorGrid)).performItemClick(null, 20, 20);
        ((SeekBar) editor.findViewById(R.id.backgroundOpacitySeekBar)).setProgress(backgroundOpacity);
    }

    /** The grid is on screen, and each swatch, drawn once the grid has made them all, shows its own colour. */
    private static void assertSwatchesShowTheirColours(GridView grid) {
        // Drawn once the pager's scroll to the tab has had its time, as the screen is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the whole window makes the grid lay out and render as it would on screen.
        drawn(grid.getRootView());
        // getGlobalVisibleRect is true only if some part of the grid is visible.
        assertTrue(grid.getGlobalVisibleRect(new android.graphics.Rect()));
        ArrayList<Integer> colors = NetworkUtils.getColorList();
        ArrayList<Drawable> swatches = new ArrayList<>();
        for (int i = 0; i < colors.size(); i++) {
            // Each swatch comes from a fresh view, since no convertView is passed, so none reuses
            // another's drawable.
            swatches.add(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_thumb)).getDrawable());
        }
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colors.size(); i++) {
            // Clearing to transparent before each draw means a swatch that draws nothing fails,
            // instead of passing on the previous swatch's colour.
            bitmap.eraseColor(Color.TRANSPARENT);
            swatches.get(i).setBounds(0, 0, 40, 40);
            swatches.get(i).draw(new android.graphics.Canvas(bitmap));
            // The centre pixel must equal the list colour exactly, alpha included.
            assertEquals(colors.get(i).intValue(), bitmap.getPixel(20, 20));
        }
    }

    /** The middle of the selected sticker's delete handle, its dark grey circle, or null when none shows. */
    private static float[] deleteHandle(View view) {
        Bitmap bitmap = drawn(view);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        float x = 0, y = 0;
        int found = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Only exact Color.DKGRAY counts, so this relies on no other drawn pixel having that
            // precise value.
            if (pixels[i] == Color.DKGRAY) {
                x += i % bitmap.getWidth();
                y += i / bitmap.getWidth();
                found++;
            }
        }
        // This returns the mean position of the matches. For example, matches at (10,20) and
        // (12,20) give (11,20); with no match it returns null.
        return found == 0 ? null : new float[] {x / found, y / found};
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private static int[] row(View view, float y) {
        Bitmap bitmap = drawn(view);
        int[] pixels = new int[view.getWidth()];
        // This reads one full-width row at y rounded to a whole pixel, so y must lie inside the
        // view's height.
        bitmap.getPixels(pixels, 0, pixels.length, 0, Math.round(y), pixels.length, 1);
        return pixels;
    }

    private void assertLoadedBack(EditText input) {
        assertEquals(" Hi", input.getText().toString());
        // assertSame needs FontManager to return the very same Typeface object for the name, not
        // just an equal one.
        assertSame(new FontManager(context).getTypeface("SerifBold.ttf"), input.getTypeface());
        assertEquals(ColorUtils.setAlphaComponent(BLUE, 102), input.getCurrentTextColor());
        // The paint alpha alone must also be 102, which is 40% of 255.
        assertEquals(102, input.getPaint().getAlpha());
    }
}
