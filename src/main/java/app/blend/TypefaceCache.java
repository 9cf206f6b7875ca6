/*
 * Caches typefaces loaded from app assets by path, so each font file is read at most once per
 * process while loading succeeds.
 */
package app.blend;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class TypefaceCache {

    private static HashMap typefaceCache = new HashMap();

    public static Typeface loadTypeface(String path, Context context) {
        Typeface typeface = (Typeface) typefaceCache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                typefaceCache.put(path, typeface);
            } catch (Exception e) {
                // Failures return null without caching anything, so later calls with the same path
                // try again.
                return null;
            }
        }
        return typeface;
    }
}
