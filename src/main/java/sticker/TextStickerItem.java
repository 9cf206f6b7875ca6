/*
 * Keeps a StaticLayout of the text and sizes the sticker from it. Setters that change the text,
 * typeface or padding call resizeText, which measures the widest line, lays the text out centred
 * at that width and adds the padding to get width and height. Colour, alpha, background and shadow
 * only change how the text is drawn, so their setters skip the relayout. drawContent fills the
 * whole sticker with the background, then draws the layout shifted by the left and top padding.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.graphics.ColorUtils;

/**
 * A sticker showing text in a typeface, colour and alpha, with a shadow, on a background drawable
 * that is sized to fit the text plus its padding.
 */
public class TextStickerItem extends StickerItem {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private Drawable backgroundDrawable;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private StaticLayout layout;
    private int width = 1;
    private int height = 1;

    public TextStickerItem(Context context) {
        // The text size is 32 density-independent pixels turned into pixels, for example 64 px at
        // density 2.
        paint.setTextSize(32 * context.getResources().getDisplayMetrics().density);
        // Runs the first layout so width, height and layout are set before any draw, even while
        // the text is still empty.
        resizeText();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        resizeText();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        resizeText();
    }

    /**
     * The colour the text is drawn in, its alpha included.
     */
    public int getTextColor() {
        // Merges the stored alpha into the colour, for example opaque red with textAlpha 128 gives
        // red at half alpha.
        return ColorUtils.setAlphaComponent(textColor, textAlpha);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        resizeText();
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Lays the text out in the current typeface and sizes the sticker to the text plus padding.
     */
    public void resizeText() {
        paint.setTypeface(typeface);
        float textWidth = 1;
        // A limit of -1 keeps trailing empty lines, so "ab\n" splits into "ab" and "". Measuring
        // each line on its own gives the widest line rather than the whole string. The floor of 1
        // holds for empty text, whose single empty line measures 0.
        for (String line : text.split("\n", -1)) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        // Rounding up keeps the widest line from wrapping, for example a measured width of 120.4
        // gives a layout width of 121.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) Math.ceil(textWidth))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        width = layout.getWidth() + paddingLeft + paddingRight;
        height = layout.getHeight() + paddingTop + paddingBottom;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, width, height);
            backgroundDrawable.draw(canvas);
        }
        // The layout draws with this same paint, so setting colour and alpha here takes effect
        // without a relayout. Alpha is set second because setColor also replaces the alpha.
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        // This translate runs inside the save and restore in StickerItem.draw, so it does not
        // carry over to later stickers.
        canvas.translate(paddingLeft, paddingTop);
        layout.draw(canvas);
    }
}
