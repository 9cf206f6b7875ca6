package banner;

import android.widget.ImageView;

/** One slide of the main screen's banner slider. */
public interface Banner {
    void show(ImageView imageView);
}
