/*
 * Key-based reads of boolean, string, int and long preference values.
 */
package app.storage.api;

public interface ReadablePreferences {
    boolean getBoolean(String key);

    String getString(String key);

    int getInt(String key);

    long getLong(String key);
}
