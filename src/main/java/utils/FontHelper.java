/*
 * Loads the asset font, then uses reflection to write it into the static Typeface field named by
 * defaultFontName, so later uses of that default face get the asset font. A missing or
 * inaccessible field is logged and the face is left unchanged.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/** Replaces one of Typeface's default faces (such as MONOSPACE) with a font from assets. */
public class FontHelper {

    public static void setCustomFont(Context context, String defaultFontName, String assetFontName) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetFontName);
        try {
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("FontHelper", "Cannot replace " + defaultFontName, e);
        }
    }
}
