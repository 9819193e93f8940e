package app.ui.util;

import android.content.SharedPreferences;

import app.storage.impl.PublicPreferences;

/**
 * Single-key writes to the public preference file; each one is committed at once.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static void remove(PublicPreferences prefs, String key) {
        prefs.getPreferences().edit().remove(key).commit();
    }

    public static void removeKey(PublicPreferences prefs, String key) {
        remove(prefs, key);
    }

    public static void putBoolean(PublicPreferences prefs, String key, boolean value) {
        prefs.getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void putFlag(PublicPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void setBoolean(PublicPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void storeBoolean(PublicPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    /** Stores the opposite of the current value (a missing key counts as false). */
    public static void toggleBoolean(PublicPreferences prefs, String key) {
        SharedPreferences preferences = prefs.getPreferences();
        preferences.edit().putBoolean(key, !preferences.getBoolean(key, false)).commit();
    }
}
