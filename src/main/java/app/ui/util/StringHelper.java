package app.ui.util;

import app.storage.impl.PublicPreferences;

/**
 * String building, and the single-key preference writes of {@link PreferenceUtils} for the callers
 * that reach them through this class.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    /** Appends value and end to the builder and returns the whole text. */
    public static String finish(StringBuilder builder, Object value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    /** Joins the parts in order; null parts are left out. */
    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public static void removeKey(PublicPreferences prefs, String key) {
        PreferenceUtils.remove(prefs, key);
    }

    public static void putBoolean(PublicPreferences prefs, String key, boolean value) {
        PreferenceUtils.putBoolean(prefs, key, value);
    }

    public static void putFlag(PublicPreferences prefs, String key, boolean value) {
        PreferenceUtils.putBoolean(prefs, key, value);
    }

    public static void setBoolean(PublicPreferences prefs, String key, boolean value) {
        PreferenceUtils.putBoolean(prefs, key, value);
    }

    public static void storeBoolean(PublicPreferences prefs, String key, boolean value) {
        PreferenceUtils.putBoolean(prefs, key, value);
    }

    public static void toggleBoolean(PublicPreferences prefs, String key) {
        PreferenceUtils.toggleBoolean(prefs, key);
    }
}
