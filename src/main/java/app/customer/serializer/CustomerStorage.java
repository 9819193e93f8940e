/*
 * Keeps the current customer record in the plain store and mirrors its presence in shared
 * preferences. saveCustomer writes the record and then three boolean flags. clear removes two of
 * those flags and deletes the plain store's file. migrateLegacy moves a record, with its temporary
 * photo and id, out of the encrypted settings. Each preference change is a separate edit and
 * commit, so the flags are updated one at a time.
 */
package app.customer.serializer;

import android.content.SharedPreferences;

import app.customer.model.CustomerRecord;
import app.storage.EncryptedStorage;
import app.storage.PlainStorage;
import app.storage.SharedPrefsStorage;
import app.storage.error.StorageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;

public class CustomerStorage {
    private final static String CUSTOMER_FLAG = "81Kamsal4";
    private final static String CUSTOMER_TEMP_PHOTO = "tmpPht";
    private final static String CUSTOMER_TEMP_ID = "tmpIdasdada";
    private static final String CUSTOMER = "7V9KaLgH";
    private static final String ACTIVITY_DONT_SHOW = "38dTkpajof";
    private static final String DDOC_CUSTOMER_PICTURE = "pthUpaldjadas";

    public EncryptedStorage settings;
    public PlainStorage secureStore;
    public SharedPrefsStorage preferences;

    private static final Logger LOG = LoggerFactory.getLogger(CustomerStorage.class);

    public CustomerStorage(EncryptedStorage settings, PlainStorage secureStore, SharedPrefsStorage preferences) {
        this.secureStore = secureStore;
        this.settings = settings;
        this.preferences = preferences;
    }

    /**
     * Any value under the photo key counts as a temporary photo. A StorageException is reported as
     * no photo instead of reaching the caller.
     */
    public boolean hasTempPhoto() {
        try {
            Object tmpAvatar = secureStore.getValue(CUSTOMER_TEMP_PHOTO);
            return (tmpAvatar != null);
        } catch (StorageException e) {
            return false;
        }
    }

    /**
     * Removes the customer and don't-show flags but leaves the picture flag set. Any exception
     * from deleting the plain store's file is caught here, so clear does not report it.
     */
    public void clear() throws StorageException {
        SharedPreferences.Editor editor = this.preferences.getPreferences().edit();
        editor.remove(CUSTOMER_FLAG);
        editor.commit();

        editor = this.preferences.getPreferences().edit();
        editor.remove(ACTIVITY_DONT_SHOW);
        editor.commit();

        try {
            this.secureStore.deleteFile();
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * Reads back the value that saveCustomer puts under the same key and casts it to
     * CustomerRecord.
     */
    public CustomerRecord getCustomer() throws StorageException {
        CustomerRecord customer = (CustomerRecord) this.secureStore.getValue(CUSTOMER);

        return customer;
    }

    /**
     * Moves data from the encrypted settings to the plain store. The photo and id are copied only
     * when a customer exists and both values are non-null. The three keys are then removed from
     * the settings even when nothing was copied, each through its own read, remove and write of
     * the whole map. The method returns true unless a StorageException is thrown.
     */
    @Deprecated
    public boolean migrateLegacy() throws StorageException {
        // 1. get customer
        CustomerRecord customer = (CustomerRecord) this.settings.getValue(CUSTOMER);
        String photo = (String) this.settings.getValue(CUSTOMER_TEMP_PHOTO);
        String info = (String) this.settings.getValue(CUSTOMER_TEMP_ID);
        // 2. save it to the secure store
        if (customer != null) {
            this.saveCustomer(customer);

            if (photo != null && info != null) {
                secureStore.putValue(CUSTOMER_TEMP_PHOTO, photo);
                secureStore.putValue(CUSTOMER_TEMP_ID, info);
            }
        }
        // 3. remove the entries from the legacy settings

        Map<String, Object> clone;
        clone = settings.readAll();
        clone.remove(CUSTOMER);
        settings.writeMap(clone);

        clone = settings.readAll();
        clone.remove(CUSTOMER_TEMP_PHOTO);
        settings.writeMap(clone);

        clone = settings.readAll();
        clone.remove(CUSTOMER_TEMP_ID);
        settings.writeMap(clone);

        return true;
    }

    /**
     * A null record is ignored and changes nothing. The record is written before the flags, so the
     * flags are set only after putValue returns without throwing.
     */
    public void saveCustomer(CustomerRecord customer) throws StorageException {
        if (customer != null) {
            this.secureStore.putValue(CUSTOMER, customer);
            SharedPreferences.Editor editor = this.preferences.getPreferences().edit();
            editor.putBoolean(CUSTOMER_FLAG, true);
            editor.commit();

            editor = this.preferences.getPreferences().edit();
            editor.putBoolean(ACTIVITY_DONT_SHOW, true);
            editor.commit();

            editor = this.preferences.getPreferences().edit();
            // The picture flag is true only when the record version is exactly 1; for example,
            // version 0 or 2 stores false.
            editor.putBoolean(DDOC_CUSTOMER_PICTURE, customer.version == 1);
            editor.commit();
        }
    }
}
