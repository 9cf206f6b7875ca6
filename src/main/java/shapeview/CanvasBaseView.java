package shapeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its image only where the mask drawn by the subclass in drawMask is
 * opaque: the mask goes into one layer and the image is composited onto it with SRC_IN.
 */
public abstract class CanvasBaseView extends AppCompatImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();

    public CanvasBaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        drawMask(canvas, maskPaint, width, height);
        canvas.saveLayer(0, 0, width, height, imagePaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the mask for a view of the given size; the image shows where the mask is drawn.
     */
    protected abstract void drawMask(Canvas canvas, Paint paint, int width, int height);
}
