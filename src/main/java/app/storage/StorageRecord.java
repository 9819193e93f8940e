/*
 * Pairs a preference store with the app's version name, read once at construction and kept as key.
 */
package app.storage;

import app.core.AppInfoService;
import app.storage.impl.PublicPreferences;

public class StorageRecord {

    public final PublicPreferences store;
    public final String key;

    public StorageRecord(PublicPreferences store, AppInfoService appInfo) {
        this.store = store;
        key = appInfo.getVersionName();
    }
}
