/*
 * Wraps a drawable as a sticker sized to the drawable's intrinsic size, and sets the drawable's
 * bounds once at construction so drawing fills the sticker from (0, 0) to (width, height).
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its intrinsic size.
 */
public class DrawableStickerItem extends StickerItem {

    private final Drawable drawable;

    public DrawableStickerItem(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        // Drawables with no intrinsic size report -1, so the floor of 1 keeps each side positive.
        return Math.max(drawable.getIntrinsicWidth(), 1);
    }

    @Override
    public int getHeight() {
        return Math.max(drawable.getIntrinsicHeight(), 1);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}
