/*
 * A FrameLayout that clips its whole drawing, children included, to a rounded rectangle of
 * cornerRadius. The default radius of 0 gives a plain rectangular clip.
 */
package com.evsano.piccollage.editor.mirror.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout {

  private double cornerRadius;

  public RoundedCornerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedCornerLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    context.getResources().getDisplayMetrics();

    // Path clipping needs software rendering
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  @Override public void draw(Canvas canvas) {
    // The clip is applied between save and restore so that it does not affect drawing after this
    // view.
    int saveCount = canvas.save();
    Path path = new Path();
    // The clip covers the full canvas size, and the same radius is used on both axes.
    RectF bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
    path.addRoundRect(bounds, (float) cornerRadius, (float)cornerRadius, Path.Direction.CW);
    canvas.clipPath(path);
    super.draw(canvas);
    canvas.restoreToCount(saveCount);
  }

  public double getCornerRadius() {
    return cornerRadius;
  }

  /**
   * The setter does not invalidate, so a new radius shows only on the next draw.
   */
  public void setCornerRadius(double cornerRadius) {
    this.cornerRadius = cornerRadius;
  }
}
