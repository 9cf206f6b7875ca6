/*
 * Reads and writes strings in the private BlendPrefs file. Writes use apply, so they are saved in
 * the background, but reads made afterwards see them at once.
 */
package blend;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings in one preferences file; a key never set reads "0". */
public class PrefsHelper {
    private static final String PREFS_NAME = "BlendPrefs";

    public static String getPref(Context context, String key) {
        return prefs(context).getString(key, "0");
    }

    public static void putPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
