/*
 * PublicPreferences built from a Context; its getPreferences override only delegates to the
 * superclass, so behaviour is unchanged.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.impl.PublicPreferences;

public class SharedPrefsStorage extends PublicPreferences {

    public SharedPrefsStorage(Context context) {
        super(context);
    }

    @Override
    public SharedPreferences getPreferences() {
        return super.getPreferences();
    }
}
