/*
 * Keeps saved payment aliases and the U_ABO default alias in SecondaryStorage under "aliasesData"
 * and "defaultAliasData", and mirrors their presence in the boolean preferences "mp" and "da".
 * Other product types get their default and PostFinance alias through ViaLibreAliasStorage.
 * Writers read the whole stored map, change it and write it back, and must update the preference
 * flags alongside, because hasAliases answers from flags alone. loadAliasData builds a
 * PaymentAliasData snapshot and, as a side effect, resyncs "mp" with the stored map.
 */
package app.payment.alias.storage;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import app.core.ProductType;
import app.payment.MerchantIdResolver;
import app.payment.alias.model.PaymentAlias;
import app.storage.EncryptedStorage;
import app.storage.SecondaryStorage;

import app.storage.api.PreferenceStore;
import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;
import app.ui.util.PreferenceUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentAliasManager {

    public Logger log = LoggerFactory.getLogger(PaymentAliasManager.class);

    public SecondaryStorage storage;

    public ViaLibreAliasStorage viaLibreStorage;

    public PreferenceStore sharedPreferences;

    public MerchantIdResolver companyResolver;

    /**
     * When false, storeAlias keeps only the newest alias and clears the previous default.
     */
    public boolean aliasesEnabled;

    public PaymentAliasManager(SecondaryStorage storage,
                               ViaLibreAliasStorage viaLibreStorage,
                               MerchantIdResolver companyResolver,
                               Boolean aliasesEnabled,
                               PreferenceStore sharedPreferences) {
        this.storage = storage;
        this.viaLibreStorage = viaLibreStorage;
        this.sharedPreferences = sharedPreferences;
        this.companyResolver = companyResolver;
        this.aliasesEnabled = aliasesEnabled;
    }

    public void reset() throws StorageException {
        if (ProductType.U_ABO == ProductType.U_ABO) {
            // hasAliases reads only "mp", so the flag is removed together with the storage file
            // holding the aliases.
            PreferenceUtils.remove((PublicPreferences) sharedPreferences, "mp");
            storage.deleteFile();
        } else {
            if (viaLibreStorage.hasPostFinanceAlias()) {
                viaLibreStorage.clearAliases();
            }
        }
    }

    /**
     * Removes one alias from the U_ABO map and from the via-libre records, clearing any default or
     * PostFinance entry that points at it; the secondary map is written once at the end, while
     * via-libre changes are written as they happen.
     */
    public void removeAlias(String alias) throws StorageException {

        Map<String, Object> map = storage.readAll();

        Map<String, PaymentAlias> aliasMap = (Map<String, PaymentAlias>) map.get("aliasesData");

        String defaultAlias = getDefaultAlias(ProductType.U_ABO);
        // Only a non-null default equal to alias is cleared, together with its "da" flag.
        if (defaultAlias != null && defaultAlias.equals(alias)) {
            map.remove("defaultAliasData");
            PreferenceUtils.remove((PublicPreferences) sharedPreferences, "da");
        }

        if (aliasMap != null && aliasMap.containsKey(alias)) {
            // Removing the last alias drops the whole entry and the "mp" flag, so
            // hasAliases(U_ABO) then returns false. Example: a map holding only "A", with alias
            // "A", leaves no aliasesData key.
            if (aliasMap.size() == 1) {
                map.remove("aliasesData");
                PreferenceUtils.remove((PublicPreferences) sharedPreferences, "mp");
            } else {
                aliasMap.remove(alias);
                map.put("aliasesData", aliasMap);
            }
        }

        // Drop the stored PostFinance alias if it is the one being removed
        if (viaLibreStorage.hasPostFinanceAlias()) {
            // The has.pf.bvb flag guards this read, so the stored "pf.bvb" value is cast to
            // PaymentAlias.
            String currentPostFinanceAlias = ((PaymentAlias) viaLibreStorage.storage.getValue("pf.bvb")).alias;
            if (currentPostFinanceAlias.equals(alias)) {
                // Flag and value are cleared together so hasPostFinanceAlias, which reads only the
                // flag, stays in step with storage.
                PreferenceUtils.remove(viaLibreStorage.preferences, "has.pf.bvb");
                viaLibreStorage.storage.putValue("pf.bvb", null);
                // The via-libre default is dropped only when it names this same PostFinance alias.
                if (viaLibreStorage.preferences.getPreferences().getBoolean("has.def.alias.via.libre", false)
                        && viaLibreStorage.getDefaultAlias().equals(currentPostFinanceAlias)) {
                    viaLibreStorage.removeDefaultAlias();
                }
            }
        }

        // Runs even when the alias was not a PostFinance one; if the default was already removed
        // above, its flag is now false and this block is skipped.
        if (viaLibreStorage.preferences.getPreferences().getBoolean("has.def.alias.via.libre", false)) {
            String currentDefaultAlias = viaLibreStorage.getDefaultAlias();
            if (currentDefaultAlias.equals(alias)) {
                viaLibreStorage.removeDefaultAlias();
            }
        }

        // Nothing above persists the secondary map, so an exception earlier leaves it unchanged
        // while preference flags and via-libre edits may already be applied.
        storage.writeMap(map);
    }

    public String getDefaultAlias(ProductType productType) throws StorageException {
        // U_ABO reads the secondary storage; any other type, null included, reads the via-libre
        // default.
        if (ProductType.U_ABO == productType) {
            return (String) storage.getValue("defaultAliasData");
        } else {
            return viaLibreStorage.getDefaultAlias();
        }
    }

    /**
     * Loads a full snapshot, which also resyncs "mp", then picks the default alias for the product
     * type; the result is null when that default names no stored alias.
     */
    public PaymentAlias getPaymentMethod(ProductType productType) throws StorageException {

        log.debug("Reading stored data.");

        PaymentAliasData loadAliasData = loadAliasData();
        return loadAliasData.getAliasFor(productType);
    }

    public PaymentAliasData loadAliasData() throws StorageException {

        Map<String, PaymentAlias> aliases = (Map)
                storage.readAll().get("aliasesData");

        // A missing entry becomes an empty map, so the snapshot always holds a non-null alias map.
        if (aliases == null) {
            aliases = new LinkedHashMap<>();
        }

        // Resyncs flags from the stored map on every load: no aliases clears "mp" and
        // "alwaysPromptForPaymentMethod", any alias sets "mp".
        if (aliases.isEmpty()) {
            PreferenceUtils.remove((PublicPreferences) sharedPreferences, "mp");
            PreferenceUtils.remove((PublicPreferences) sharedPreferences, "alwaysPromptForPaymentMethod");
        } else {
            PreferenceUtils.putBoolean((PublicPreferences) sharedPreferences, "mp", true);
        }

        String defaultAlias = getDefaultAlias(ProductType.U_ABO);

        // Sized to the alias count, the most entries it can receive.
        ArrayList<String> postFinanceAliases = new ArrayList<>(aliases.size());

        String bvbId = companyResolver.getMerchantId(TransportCompany.BVB);

        // Collects PostFinance card aliases owned by the BVB merchant; a null companyId, as read
        // from version-1 data, is skipped. Example: aliases A (POST_FINANCE_CARD, bvbId) and B
        // (another type) yield [A].
        for (PaymentAlias pma : aliases.values()) {
            if (pma.type.equals(PaymentMethodType.POST_FINANCE_CARD.getIdentifier())
                    && pma.companyId != null && pma.companyId.equals(bvbId)) {
                postFinanceAliases.add(pma.alias);
            }
        }

        PaymentAliasData data = new PaymentAliasData(aliases);

        if (defaultAlias != null) {
            // The U_ABO default read above goes into defaultAlias.
            if (ProductType.U_ABO == ProductType.U_ABO) {
                data.defaultAlias = defaultAlias;
            } else {
                data.viaLibreAlias = defaultAlias;
            }
        }
        // Set from via-libre storage regardless of the branch above.
        data.viaLibreAlias = viaLibreStorage.getDefaultAlias();

        // Left null rather than empty when nothing matched, so readers must null-check
        // postFinanceAliases.
        if (!postFinanceAliases.isEmpty()) {
            data.postFinanceAliases = postFinanceAliases;
        }

        return data;
    }

    /**
     * Answers from preference flags only, without reading storage; "mp" is repaired from storage
     * by loadAliasData.
     */
    public boolean hasAliases(ProductType productType) {
        if (ProductType.U_ABO == productType) {
            return ((PublicPreferences) sharedPreferences).getPreferences().getBoolean("mp", false);
        } else {
            // Any non-U_ABO type also counts a BVB PostFinance alias held in via-libre storage.
            return ((PublicPreferences) sharedPreferences).getPreferences().getBoolean("mp", false)
                    || viaLibreStorage.hasPostFinanceAlias();
        }
    }

    /**
     * Records the U_ABO default without checking that the alias is in the alias map.
     */
    public void storeDefaultAlias(PaymentAlias alias) throws StorageException {
        String defaultAlias = alias.alias;
        // Validate.notNull throws NullPointerException with this message; a null PaymentAlias
        // argument already fails at alias.alias.
        Validate.notNull(defaultAlias, "Alias must not be null for the default payment method. " +
                "Use clearDefaultAlias() to unset the default alias.");

        log.debug("Storing default alias");

        storage.putValue("defaultAliasData", defaultAlias);
        // Set after the value is written, so the flag is not raised if the write throws.
        PreferenceUtils.putBoolean((PublicPreferences) sharedPreferences, "da", true);
        log.debug("Default alias set.");
    }

    @SuppressWarnings("unchecked")
    public void storeAlias(PaymentAlias alias) throws StorageException {
        Validate.notNull(alias, "Alias can not be null, use deletePaymentMethodByAlias() to remove alias from storage");
        log.debug("Storing payment alias");
        Map<String, Object> map = storage.readAll();
        Map<String, PaymentAlias> aliasMap = (Map<String, PaymentAlias>) map.get("aliasesData");

        if (aliasMap == null) {
            aliasMap = new LinkedHashMap<>();
        }

        // With aliases disabled only one alias is kept: the map starts empty, the old default is
        // removed, and clearing "mp" makes the new alias the default below.
        if (!aliasesEnabled) {
            aliasMap = new LinkedHashMap<>();
            removeDefaultAliasData();
            log.debug("Default alias data removed.");
            PreferenceUtils.remove((PublicPreferences) sharedPreferences, "mp");
        }

        // A repeated alias string replaces the earlier entry.
        aliasMap.put(alias.alias, alias);
        map.put("aliasesData", aliasMap);

        // Read from "mp" before it is set below, so despite its name it is true whenever any alias
        // was already recorded. Example: the first alias ever stored gives false and becomes the
        // default; a second gives true and the default stays.
        boolean twoOrMore = hasAliases(ProductType.U_ABO);

        storage.writeMap(map);
        PreferenceUtils.putBoolean((PublicPreferences) sharedPreferences, "mp", true);

        // storeDefaultAlias runs after writeMap, so its value is written on top of the map saved
        // just before.
        if (!twoOrMore) {
            storeDefaultAlias(alias);
        }
        log.debug("Payment alias stored");
    }

    /**
     * Read-modify-write of the secondary map that drops only the default entry, then clears "da"
     * to match.
     */
    private void removeDefaultAliasData() throws StorageException {
        log.debug("Removing default alias data.");
        if (ProductType.U_ABO == ProductType.U_ABO) {
            EncryptedStorage encryptedStorage = storage;
            Map<String, Object> values = encryptedStorage.readAll();
            values.remove("defaultAliasData");
            encryptedStorage.writeMap(values);
            PreferenceUtils.remove((PublicPreferences) sharedPreferences, "da");
        } else {
            viaLibreStorage.removeDefaultAlias();
        }
    }
}
