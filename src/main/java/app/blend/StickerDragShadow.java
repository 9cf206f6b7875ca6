package app.blend;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of a dragged cell: the cell drawn at half size, held at its centre.
 */
public class StickerDragShadow extends View.DragShadowBuilder {

    public StickerDragShadow(View view) {
        super(view);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        int width = Math.max(1, getView().getWidth() / 2);
        int height = Math.max(1, getView().getHeight() / 2);
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.scale(0.5f, 0.5f);
        getView().draw(canvas);
    }
}
