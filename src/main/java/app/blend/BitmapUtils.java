/*
 * Static bitmap helpers that each build a new bitmap. One scales an image to a target area with
 * 120 pixels of height held back. The other softens the image's edges by drawing a blurred
 * rectangle inset from the border, then keeping only the image pixels that fall inside it.
 */
package app.blend;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public abstract class BitmapUtils {
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        float areaWidth = width;
        // The 120 pixels taken off the height are reserved, so only the rest of the height counts
        // as room for the image.
        float areaHeight = height - 120;
        float widthPerHeight = imageWidth / imageHeight;
        float heightPerWidth = imageHeight / imageWidth;
        // The image is fitted to the area height only when it already fits the width but is too
        // tall. For example, 400x2000 in a 720x1280 area gives an area height of 1160 and a result
        // of 232x1160. Every other case takes the else branch: the image is stretched or shrunk to
        // the full area width and its height follows the aspect ratio, so small images are
        // enlarged too.
        if (imageWidth <= areaWidth && imageHeight > areaHeight) {
            imageWidth = areaHeight * widthPerHeight;
            imageHeight = areaHeight;
        } else {
            imageWidth = areaWidth;
            imageHeight = areaWidth * heightPerWidth;
        }
        // The casts truncate fractional sizes, and the false argument turns bitmap filtering off
        // while scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) imageWidth, (int) imageHeight, false);
    }

    public static Bitmap feather(Bitmap bitmap, int radius) {
        Bitmap bmOut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The blur radius also sets the inset below, so the soft falloff of the mask ends near the
        // bitmap border.
        BlurMaskFilter maskFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(maskFilter);

        // The rectangle is inset by radius on every side; a radius of 20 on a 200x100 bitmap gives
        // the corners (20,20) and (180,80).
        Path rectMask = new Path();
        rectMask.moveTo(radius, radius);
        rectMask.lineTo(canvas.getWidth() - radius, radius);
        rectMask.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
        rectMask.lineTo(radius, canvas.getHeight() - radius);
        rectMask.lineTo(radius, radius);
        rectMask.close();
        canvas.drawPath(rectMask, paint);
        // SRC_IN keeps the source pixels only where the mask already drawn has alpha, and scales
        // them by that alpha. The mask must therefore be drawn first; otherwise the empty canvas
        // would leave nothing visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return bmOut;
    }
}
