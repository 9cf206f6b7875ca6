/*
 * Decodes in two passes. The first reads only the bounds, and the second decodes at a power-of-two
 * sample size, so a large file is never decoded at full size. One matrix then scales and rotates
 * the result in a single createBitmap. The bitmap is compressed into memory and decoded again, so
 * the returned bitmap carries whatever loss the chosen format and quality add. The setters return
 * this, so they can be chained before compressToBitmap.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes a picture file scaled down to fit 612x816 (sampled, then scaled), turned upright from
 * its EXIF orientation, and passed once through the set format and quality (PNG, the default, is
 * lossless and ignores the quality).
 */
public class ImageLoader {
    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 100;

    public ImageLoader(Context context) {
    }

    public ImageLoader setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageLoader setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Bitmap compressToBitmap(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // Doubles the sample size only while halving again keeps both sides at or above the cap.
        // For 4000x3000, size 2 gives 2000x1500, which passes, and size 4 would give 1000x750,
        // whose height is below 816, so the decode uses size 2 and yields 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH && options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null when the file holds no decodable image.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        // Shrinks to fit but never enlarges. For 2000x1500, 612/2000 = 0.306 is below 816/1500 =
        // 0.544, so the scale is 0.306 and the result is 612x459.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The rotation is applied after the scale, so the caps are checked against the stored
        // sides. EXIF values other than the three rotations, such as flips, leave only the scale.
        int orientation = new ExifInterface(file.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
