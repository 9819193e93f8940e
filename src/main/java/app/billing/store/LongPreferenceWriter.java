/*
 * Writes single long values into the SharedPreferences behind a PublicPreferences.
 */
package app.billing.store;

import android.content.SharedPreferences;

import app.storage.impl.PublicPreferences;

public class LongPreferenceWriter {
    public String tag = LongPreferenceWriter.class.getSimpleName();
    public PublicPreferences prefs;

    public LongPreferenceWriter(PublicPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * commit writes synchronously before returning, unlike the apply used in
     * PurchaseStore.clearAll.
     */
    public void saveLong(final String label, final long value) {
        SharedPreferences.Editor editor = this.prefs.getPreferences().edit();
        editor.putLong(label, value);
        editor.commit();
    }
}
