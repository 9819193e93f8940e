/*
 * Encrypted storage for payment_methods.dat, with its own preference names for the masked salt and
 * IV and its own mask, keeping its parameters apart from other storages.
 */
package app.storage;

import app.serial.codec.ObjectCodec;
import app.storage.api.PreferenceStore;

public class SecondaryStorage extends EncryptedStorage {

    public SecondaryStorage(String seed, PreferenceStore secureStore,
                            ObjectCodec serializer) {
        super(seed, secureStore, serializer, "payment_methods.dat");
    }


    @Override
    public String getSecondaryKeyName() {
        return "payment_methods.iv";
    }

    @Override
    public String getPrimaryKeyName() {
        return "payment_methods.salt";
    }

    @Override
    public byte[] getXorKey() {
        // Changing this mask makes the saved salt and IV decode wrongly, so the existing file
        // would fail to decrypt and be deleted.
        return new byte[]{0x63, 0x1d, 0x4a, 0x70, 0x0e, 0x35, 0x56, 0x2b};
    }
}
