package app.theme;

import com.evsano.piccollage.editor.mirror.R;

/**
 * The declared attribute sets the custom views read: FloatingMaskView (index 7 is the mask shape
 * drawable) and AccentTintImageView (index 0 is the tint colour list).
 */
public final class StyleableIds {
    public static final int[] FloatingMaskView = R.styleable.FloatingMaskView;
    public static final int[] AccentTintImageView = R.styleable.AccentTintImageView;

    private StyleableIds() {
    }
}
