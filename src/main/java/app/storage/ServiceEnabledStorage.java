package app.storage;

import app.logging.Loggers;
import app.storage.impl.PublicPreferences;
import app.util.StringHelper;

public class ServiceEnabledStorage {

    public final PublicPreferences store;

    public ServiceEnabledStorage(PublicPreferences store) {
        Loggers.getLogger("EnabledServicesStorage");
        this.store = store;
    }

    public boolean isVoucherCardEnabled() {
        return store.getPreferences().getBoolean("storage.services.vouchercard.isEnabled", true);
    }

    public void setVoucherCardEnabled(boolean b) {
        StringHelper.putBoolean(store, "storage.services.vouchercard.isEnabled", b);
    }

}
