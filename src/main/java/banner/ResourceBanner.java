/*
 * Keeps one drawable resource id and sets it on whatever ImageView the slider passes to show.
 */
package banner;

import android.widget.ImageView;

/** A banner showing a drawable resource. */
public class ResourceBanner implements Banner {
    private final int drawableRes;

    public ResourceBanner(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    public void show(ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }
}
