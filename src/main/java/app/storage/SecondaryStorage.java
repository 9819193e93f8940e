package app.storage;

import app.serial.codec.ObjectCodec;
import app.storage.api.PreferenceStore;

public class SecondaryStorage extends EncryptedStorage {

    public SecondaryStorage(String seed, PreferenceStore secureStore,
                            ObjectCodec serializer) {
        super(seed, secureStore, serializer, "");
    }


    @Override
    public String getSecondaryKeyName() {
        return "";
    }

    @Override
    public String getPrimaryKeyName() {
        return "";
    }
}
