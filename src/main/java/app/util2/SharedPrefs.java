/*
 * Reads and writes typed values in one private preferences file, and each method looks the file up
 * through the application context. Getters without a default fall back to "", false or 0, and each
 * put is a separate edit applied on its own.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class SharedPrefs {

    private static final String FILE = "smartshop";

    private static SharedPreferences prefs(Context context) {
        // The application context lets callers pass any Context without an Activity being kept,
        // and the framework returns the same cached instance for the same name.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public static String getString(Context context, String key) {
        // Reading a key that was stored as another type throws ClassCastException, here and in
        // every getter.
        return prefs(context).getString(key, "");
    }

    public static String getString2(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean getBoolean2(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int getInt2(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static long getLong3(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background without reporting
        // failure; a null value removes the key.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
