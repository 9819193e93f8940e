/*
 * Keeps one voucher-card enabled flag in the preference store.
 */
package app.storage;

import app.storage.impl.PublicPreferences;
import app.ui.util.StringHelper;
import org.slf4j.LoggerFactory;

public class ServiceEnabledStorage {

    public final PublicPreferences store;

    public ServiceEnabledStorage(PublicPreferences store) {
        LoggerFactory.getLogger("EnabledServicesStorage");
        this.store = store;
    }

    public boolean isVoucherCardEnabled() {
        // Reads the flag straight from the underlying SharedPreferences; true applies until
        // setVoucherCardEnabled has written a value under the same key.
        return store.getPreferences().getBoolean("storage.services.vouchercard.isEnabled", true);
    }

    public void setVoucherCardEnabled(boolean b) {
        StringHelper.putBoolean(store, "storage.services.vouchercard.isEnabled", b);
    }

}
