/*
 * An ImageView that tints its drawable with a color state list from the accentTint attribute. When
 * the drawable state changes, for example on press, the color filter is recomputed. A list that is
 * not stateful is not reapplied on state changes.
 */
package com.evsano.piccollage.editor.mirror.util;

import app.theme.StyleableIds;

import com.evsano.piccollage.editor.mirror.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
  private ColorStateList tint;

  public TintableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    final TypedArray typedArray =
      context.obtainStyledAttributes(attrs, StyleableIds.AccentTintImageView, defStyleAttr, 0);

    tint = typedArray.getColorStateList(R.styleable.AccentTintImageView_accentTint);

    typedArray.recycle();
  }

  private void updateTint() {
    // Color.TRANSPARENT is used when the list has no color for the current state.
    setColorFilter(tint.getColorForState(getDrawableState(), Color.TRANSPARENT));
  }

  @Override protected void drawableStateChanged() {
    super.drawableStateChanged();
    // A null or state-independent tint skips the update, because the color could not change.
    if (tint != null && tint.isStateful()) updateTint();
  }

  /**
   * Applies the color for the current state at once and keeps the list for later state changes.
   */
  public void setColorFilter(ColorStateList colors) {
    this.tint = colors;
    super.setColorFilter(colors.getColorForState(getDrawableState(), Color.TRANSPARENT));
  }
}
