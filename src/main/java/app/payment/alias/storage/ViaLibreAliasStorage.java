/*
 * Keeps the non-U_ABO default alias and the BVB PostFinance alias in TertiaryStorage under
 * "def.alias.via.libre" and "pf.bvb", each with a boolean preference "has.def.alias.via.libre" or
 * "has.pf.bvb". hasPostFinanceAlias answers from its preference alone, so every change to a stored
 * value needs its flag changed too. migrate rebuilds both flags from the stored values.
 */
package app.payment.alias.storage;

import app.customer.serializer.CustomerStorage;
import app.payment.MerchantIdResolver;
import app.storage.EncryptedStorage;
import app.storage.TertiaryStorage;

import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;
import app.ui.util.PreferenceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;

public final class ViaLibreAliasStorage {


    public TertiaryStorage storage;
    public PublicPreferences preferences;
    public final Logger log = LoggerFactory.getLogger("ViaLibrePaymentMethodStorage");

    public ViaLibreAliasStorage(TertiaryStorage storage,
                                PublicPreferences preferences,
                                MerchantIdResolver merchantIdResolver,
                                CustomerStorage customerStorage) {
        this.storage = storage;
        this.preferences = preferences;
    }

    public void clearAliases() throws StorageException {
        // Both flags are removed in one editor batch, applied before the file is deleted.
        PublicPreferences.EditorWrapper editor = (PublicPreferences.EditorWrapper) preferences.edit();
        editor.editor.remove("has.def.alias.via.libre");
        editor.editor.remove("has.pf.bvb");
        editor.editor.apply();

        storage.deleteFile();
    }

    public void removeDefaultAlias() throws StorageException {
        // Reads the whole map and writes it back without the default, leaving "pf.bvb" intact,
        // then clears the flag.
        EncryptedStorage encryptedStorage = storage;

        Map<String, Object> values = encryptedStorage.readAll();
        values.remove("def.alias.via.libre");

        encryptedStorage.writeMap(values);

        PreferenceUtils.remove(preferences, "has.def.alias.via.libre");
    }

    public String getDefaultAlias() throws StorageException {
        return (String) storage.getValue("def.alias.via.libre");
    }

    /**
     * Sets both flags from whether their values are stored, for data written before the flags.
     */
    public void migrate() throws StorageException {
        Map<String, Object> values = storage.readAll();
        PreferenceUtils.putBoolean(preferences, "has.def.alias.via.libre", values.get("def.alias.via.libre") != null);
        PreferenceUtils.putBoolean(preferences, "has.pf.bvb", values.get("pf.bvb") != null);
    }

    /**
     * Reads only the flag, without touching storage; false if it was never written.
     */
    public boolean hasPostFinanceAlias() {
        return preferences.getPreferences()
                .getBoolean("has.pf.bvb", false);
    }
}
