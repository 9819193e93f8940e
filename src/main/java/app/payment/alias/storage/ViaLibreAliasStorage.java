package app.payment.alias.storage;

import app.customer.serializer.CustomerStorage;
import app.payment.MerchantIdResolver;
import app.storage.EncryptedStorage;
import app.storage.TertiaryStorage;

import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;
import lib.util.android.prefs.PreferenceUtils;

import java.util.Map;

/**
 * Keeps the via-libre default alias and the BVB PostFinance alias in tertiary storage. The flags
 * "has.def.alias.via.libre" and "has.pf.bvb" mirror whether each is present.
 */
public final class ViaLibreAliasStorage {


    public TertiaryStorage storage;
    public PublicPreferences preferences;
    public final n.e.b_2 log = n.e.c_2.d("ViaLibrePaymentMethodStorage");

    public ViaLibreAliasStorage(TertiaryStorage storage,
                                PublicPreferences preferences,
                                MerchantIdResolver merchantIdResolver,
                                CustomerStorage customerStorage) {
        this.storage = storage;
        this.preferences = preferences;
    }

    /**
     * Both flags are removed in one editor apply before the storage is wiped.
     */
    public void clearAliases() throws StorageException {
        PublicPreferences.Editor editor = (PublicPreferences.Editor) preferences.edit();
        editor.delegate.remove("has.def.alias.via.libre");
        editor.delegate.remove("has.pf.bvb");
        editor.delegate.apply();

        storage.clear();
    }

    public void removeDefaultAlias() throws StorageException {
        EncryptedStorage encryptedStorage = storage;

        Map<String, Object> values = encryptedStorage.readAll();
        values.remove("def.alias.via.libre");

        encryptedStorage.writeMap(values);

        PreferenceUtils.remove(preferences, "has.def.alias.via.libre");
    }

    public String getDefaultAlias() throws StorageException {
        return (String) storage.get("def.alias.via.libre");
    }

    /**
     * Checks only the flag, not whether "pf.bvb" actually holds a value.
     */
    public boolean hasPostFinanceAlias() {
        return preferences.getPreferences()
                .getBoolean("has.pf.bvb", false);
    }
}
