/*
 * Draws a mask shape into the mask hook of the canvas base view. The shape comes from the
 * FloatingMaskView maskShape attribute or from setShape. A bitmap shape whose intrinsic size
 * differs from the view is fitted inside it with one uniform scale and centred, so its aspect
 * ratio is kept. Any other drawable, or a bitmap with no usable intrinsic size, is stretched to
 * fill the whole view.
 */
package com.evsano.piccollage.editor.mirror.pip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evsano.piccollage.editor.mirror.R;

import app.theme.StyleableIds;
import shapeview.CanvasBaseView;

public class PorterShapeImageView extends CanvasBaseView {
  /**
   * May be null, in which case drawMask draws nothing.
   */
  private Drawable shape;
  /**
   * Allocated once in initAttributes and reset by each updateMatrix run, so drawing allocates no
   * new matrices.
   */
  private Matrix scaleMatrix;
  /**
   * Non-null only when updateMatrix has just built a fit transform, so drawMask also uses it as
   * the flag for the scaled path.
   */
  private Matrix cachedMatrix;

  public PorterShapeImageView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initAttributes(context, attributeSet, 0);
  }

  private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {

    // Without attributes the shape stays null until setShape is called.
    if (attributeSet != null) {
      final TypedArray typedArray =
        context.obtainStyledAttributes(attributeSet, StyleableIds.FloatingMaskView, defStyleAttr, 0);

      shape = typedArray.getDrawable(R.styleable.FloatingMaskView_maskShape);

      typedArray.recycle();
    }

    scaleMatrix = new Matrix();
  }

  /**
   * Example: a 100x50 shape in a 300x300 view gives scale min(3, 6) = 3, so the shape is drawn at
   * 300x150 with xOffset 0 and yOffset 75.
   */
  private void updateMatrix(int w, int h) {
    cachedMatrix = null;

    int shapeWidth = shape.getIntrinsicWidth();
    int shapeHeight = shape.getIntrinsicHeight();
    // Drawables without an intrinsic size report non-positive values, so cachedMatrix is left null
    // and drawMask stretches the shape instead.
    if (shapeWidth <= 0 || shapeHeight <= 0) {
      return;
    }

    // At an exact size match no transform is needed, and the stretch fallback draws the shape at
    // its own size.
    if ((w != shapeWidth || h != shapeHeight)) {
      shape.setBounds(0, 0, shapeWidth, shapeHeight);

      float scaleX = (float) w / shapeWidth;
      float scaleY = (float) h / shapeHeight;
      final float scale = Math.min(scaleX, scaleY);
      scaleMatrix.setScale(scale, scale);

      // Adding 0.5 before the int cast rounds the centring offset to the nearest pixel.
      int xOffset = (int) (((w - shapeWidth * scale) * 0.5f) + 0.5f);
      int yOffset = (int) (((h - shapeHeight * scale) * 0.5f) + 0.5f);
      scaleMatrix.postTranslate(xOffset, yOffset);
      cachedMatrix = scaleMatrix;
    }
  }

  @Override protected void drawMask(Canvas canvas, Paint paint, int w, int h) {
    if (shape != null) {
      if (shape instanceof BitmapDrawable) {
        updateMatrix(w, h);
        if (cachedMatrix != null) {
          // Restoring to the recorded count undoes the concat, so later mask drawing is not
          // scaled.
          int saveCount = canvas.getSaveCount();
          canvas.save();
          canvas.concat(scaleMatrix);
          shape.draw(canvas);
          canvas.restoreToCount(saveCount);
          return;
        }
      }
      // Fallback for non-bitmap shapes and for shapes with no usable transform: the drawable fills
      // the view.
      shape.setBounds(0, 0, w, h);
      shape.draw(canvas);
    }
  }

  /**
   * Passing null clears the mask, and invalidate requests a redraw with the new shape.
   */
  public void setShape(Drawable drawable) {
    this.shape = drawable;
    invalidate();
  }
}
