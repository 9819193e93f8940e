/*
 * Preference store over the Android SharedPreferences file named public_storage, opened in mode 0
 * (private). Every key-only getter from the interface throws UnsupportedOperationException, so
 * reads go through the WithDefault methods. putString commits through a fresh editor, putBoolean
 * goes through StringHelper, and edit returns a wrapper around a new editor.
 */
package app.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.util.StringHelper;
import app.storage.api.PreferenceStore;

public class PublicPreferences implements PreferenceStore {

    public final Context context;
    public final String prefsName;

    public PublicPreferences(Context context) {
        this.context = context;
        this.prefsName = "public_storage";
    }

    @Override
    public boolean getBoolean(String key) {
        throw new UnsupportedOperationException("Use method with default value");

    }

    @Override
    public String getString(String key) {
        throw new UnsupportedOperationException("Use method with default value");
    }

    @Override
    public int getInt(String key) {
        throw new UnsupportedOperationException("Use method with default value");
    }

    @Override
    public long getLong(String key) {
        throw new UnsupportedOperationException("Use method with default value");
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        // defaultValue is returned when the key is absent.
        return getPreferences().getBoolean(key, defaultValue);
    }

    public PreferenceEditor edit() {
        SharedPreferences.Editor editor = getPreferences().edit();
        return new EditorWrapper(editor);
    }

    public SharedPreferences getPreferences() {
        // The preferences are looked up on each call rather than cached. Mode 0 is
        // Context.MODE_PRIVATE.
        return context.getSharedPreferences(prefsName, 0);
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        StringHelper.storeBoolean(this, key, value);
    }

    public void putString(String key, String value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only after the write.
        editor.commit();
    }

    /**
     * Holds the editor but exposes no operations through PreferenceEditor.
     */
    public static class EditorWrapper implements PreferenceEditor {

        public final SharedPreferences.Editor editor;

        public EditorWrapper(SharedPreferences.Editor editor) {
            this.editor = editor;
        }
    }
}
