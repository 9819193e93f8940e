/*
 * Encrypted storage for customer.dat, with its own preference names for the masked salt and IV and
 * its own mask, so its parameters don't collide with other storages.
 */
package app.storage;

import app.serial.codec.ObjectCodec;
import app.storage.api.PreferenceStore;

public class PlainStorage extends EncryptedStorage {

    public PlainStorage(String seed, PreferenceStore secureStore,
                        ObjectCodec serializer) {

        super(seed, secureStore, serializer, "customer.dat");
    }


    @Override
    public String getSecondaryKeyName() {
        return "customer.iv";
    }

    @Override
    public String getPrimaryKeyName() {
        return "customer.salt";
    }

    @Override
    public byte[] getXorKey() {
        // Changing this mask makes the saved salt and IV decode wrongly, so the existing file
        // would fail to decrypt and be deleted.
        return new byte[]{0x27, 0x6e, 0x11, 0x4b, 0x72, 0x05, 0x38, 0x59};
    }
}
