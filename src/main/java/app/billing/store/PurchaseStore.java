/*
 * Persists the purchase list and the last-sync date in EncryptedStorage under fixed keys, and a
 * migrated flag in preferences. addPurchase and savePurchases read the list through getPurchases
 * and write the whole list back. migrateLegacy moves a map stored under the legacy key into the
 * list through savePurchases, then deletes that key. Several methods cast prefs to
 * PublicPreferences, so another PreferenceStore type fails with ClassCastException.
 */
package app.billing.store;

import app.billing.model.DetailedPurchase;

import app.storage.EncryptedStorage;
import app.storage.api.PreferenceStore;
import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;

import app.ui.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchaseStore {

    public EncryptedStorage storage;
    public PreferenceStore prefs;

    public PurchaseStore(EncryptedStorage storage, PreferenceStore prefs) {
        this.storage = storage;
        this.prefs = prefs;
    }

    /**
     * Changing any of these key values leaves data already stored under the old value unreachable.
     */
    private static final String KEY_PURCHASES = "tickALLLsska";
    private static final String LEGACY_KEY_PURCHASES = "tickahAJsjdasd";

    private static final String KEY_SYNC_DATE = "tcKajdmJsdLst";

    private static final String KEY_MIGRATED = "dfdeKs33asc";

    /**
     * Only the purchase list is removed; the sync date and any legacy entry stay. The whole map is
     * rewritten through readAll and writeMap, and the migrated flag is dropped with an
     * asynchronous apply.
     */
    public void clearAll() throws StorageException {
        Map<String, Object> all = this.storage.readAll();
        all.remove(KEY_PURCHASES);
        this.storage.writeMap(all);

        PublicPreferences.EditorWrapper editor = (PublicPreferences.EditorWrapper) ((PublicPreferences) this.prefs).edit();
        editor.editor.remove(KEY_MIGRATED);
        editor.editor.apply();
    }

    /**
     * Returns null when no sync date has been stored.
     */
    public Date getLastSync() throws StorageException {
        Object value = storage.getValue(KEY_SYNC_DATE);
        return (Date) value;
    }

    /**
     * A missing key yields a fresh empty list. The cast is unchecked, so wrong element types
     * surface only when the elements are used.
     */
    public final ArrayList<DetailedPurchase> getPurchases() throws StorageException {
        Object value = storage.getValue(KEY_PURCHASES);
        ArrayList<DetailedPurchase> purchases = value == null ? new ArrayList<DetailedPurchase>() : (ArrayList<DetailedPurchase>) value;
        return purchases;
    }

    /**
     * Whether the stored purchases were already migrated.
     */
    public boolean isMigrated() {
        // Defaults to false when the flag was never written.
        return ((PublicPreferences) this.prefs).getPreferences().getBoolean(KEY_MIGRATED, false);
    }

    /**
     * Moves the purchases stored under the legacy key to the current key.
     *
     * @deprecated
     */
    @Deprecated
    public void migrateLegacy() throws StorageException {

        // Runs only when legacy purchases exist. The legacy values are taken in map insertion
        // order, and savePurchases then makes the current list equal to them.
        ArrayList<DetailedPurchase> purchases = new ArrayList<>();
        if (hasLegacyPurchases()) {

            //stage 1: migrate camel purchases
            LinkedHashMap<String, DetailedPurchase> camelPurchases =
                    (LinkedHashMap<String, DetailedPurchase>) storage.getValue(LEGACY_KEY_PURCHASES);
            if (camelPurchases == null)
                camelPurchases = new LinkedHashMap<>();


            // The legacy key is removed only after savePurchases returns, so if saving throws, the
            // legacy data remains for a later retry.
            if (purchases.addAll(camelPurchases.values())) {

                //stage2: save the added purchases
                savePurchases(purchases);


                //stage3: remove camel and store data back
                Map<String, Object> map = storage.readAll();
                map.remove(LEGACY_KEY_PURCHASES);

                storage.writeMap(map);
            }
        }
    }

    /**
     * Returns all stored purchases.
     */
    public Collection<DetailedPurchase> getAllPurchases() throws StorageException {
        // Same list as getPurchases, exposed as a Collection.
        Collection<DetailedPurchase> purchases = getPurchases();
        return purchases;
    }

    public final void setMigrated() {
        StringHelper.setBoolean(((PublicPreferences) prefs), KEY_MIGRATED, true);
    }

    @Deprecated
    public boolean hasLegacyPurchases() throws StorageException {
        Collection<DetailedPurchase> legacyPurchases;
        try {

            LinkedHashMap camelPurchases =
                    (LinkedHashMap) this.storage.getValue(LEGACY_KEY_PURCHASES);
            if (camelPurchases == null)
                camelPurchases = new LinkedHashMap<>();

            legacyPurchases = camelPurchases.values();

        } catch (StorageException ex) {
            legacyPurchases = null;
        }
        return legacyPurchases != null && !legacyPurchases.isEmpty();
    }

    /**
     * A null purchase is ignored. Duplicates are not checked, so adding the same purchase twice
     * stores it twice. The list is never empty after the add, so the migrated flag is set on the
     * first add when unset.
     */
    public void addPurchase(DetailedPurchase purchase) throws StorageException {
        if (purchase != null) {
            ArrayList<DetailedPurchase> purchases = getPurchases();
            purchases.add(purchase);
            if (!isMigrated() && !purchases.isEmpty()) {
                setMigrated();
            }
            storage.putValue(KEY_PURCHASES, purchases);
        }
    }

    public void savePurchases(List<DetailedPurchase> purchases) throws StorageException {
        // A null or empty list clears storage through clearAll, which also resets the migrated
        // flag.
        if (purchases == null || purchases.isEmpty()) {
            clearAll();
        } else {
            ArrayList<DetailedPurchase> existing = getPurchases();
            // A change means a size difference or an entry that differs at the same position.
            // Example: existing [A, B] and new [B, A] count as changed and are written. A list
            // differing only in price or order id counts as unchanged, because
            // DetailedPurchase.equals ignores those fields.
            boolean changed = existing.size() != purchases.size();

            if (!changed) {
                // test for changed entries
                for (int index = 0, len = existing.size(); index < len; index++) {
                    if (!purchases.get(index).equals(existing.get(index))) {
                        changed = true;
                        break;
                    }
                }
            }
            // The flag is set even when nothing is written.
            setMigrated();
            if (changed) {
                // The list returned by getPurchases is refilled in place with the new entries,
                // then stored under the purchase key.
                existing.clear();
                existing.addAll(purchases);
                storage.putValue(KEY_PURCHASES, existing);
            }
        }
    }

    public void setLastSync(Date date) throws StorageException {
        storage.putValue(KEY_SYNC_DATE, date);
    }
}
