/*
 * Reads and writes string and boolean values in private SharedPreferences files chosen by name on
 * each call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One SharedPreferences file per file argument.
 */
public final class PrefsUtil {

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key) {
        // Null when the key is absent.
        return prefs(context, file).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply() writes in the background and returns at once.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // commit() blocks until the write is done, unlike the other writers here.
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static void saveMap(Context context, String file, Map<String, String> values) {
        // All entries go through one editor and one apply(), so they are saved together; an empty
        // map saves nothing.
        SharedPreferences.Editor editor = prefs(context, file).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
