/*
 * Encrypted storage for via_libre.dat, with its own preference names for the masked salt and IV
 * and its own mask, keeping its parameters apart from other storages.
 */
package app.storage;

import app.serial.codec.ObjectCodec;
import app.storage.api.PreferenceStore;

public class TertiaryStorage extends EncryptedStorage {

    public TertiaryStorage(String seed, PreferenceStore secureStore,
                           ObjectCodec serializer) {
        super(seed, secureStore, serializer, "via_libre.dat");
    }

    @Override
    public String getSecondaryKeyName() {
        return "via_libre.iv";
    }

    @Override
    public String getPrimaryKeyName() {
        return "via_libre.salt";
    }

    @Override
    public byte[] getXorKey() {
        // Changing this mask makes the saved salt and IV decode wrongly, so the existing file
        // would fail to decrypt and be deleted.
        return new byte[]{0x48, 0x3a, 0x65, 0x17, 0x2c, 0x7e, 0x03, 0x51};
    }
}
