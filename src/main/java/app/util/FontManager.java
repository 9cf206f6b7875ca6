package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.blend.TypefaceCache;

/**
 * The text editor's fonts: the files in assets/fonts, each loaded once through TypefaceCache.
 */
public class FontManager {

    private static final String FOLDER = "fonts";
    private final Context context;

    public FontManager(Context context) {
        this.context = context;
    }

    /**
     * The font file names, sorted.
     */
    public List<String> getFontNames() {
        try {
            String[] names = context.getAssets().list(FOLDER);
            Arrays.sort(names);
            return new ArrayList<>(Arrays.asList(names));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The typeface of a font file, or null when it cannot be loaded.
     */
    public Typeface getTypeface(String name) {
        return TypefaceCache.loadTypeface(FOLDER + "/" + name, context);
    }
}
