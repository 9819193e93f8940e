/*
 * Keeps a String-keyed map as one encrypted file. putValue reads the whole map through readAll and
 * readMap (read bytes, decrypt, deserialize), changes one entry and passes it to writeMap
 * (serialize, encrypt, write). The key is derived lazily from the seed plus the device id and held
 * in memory, while the salt and IV of each encryption are XOR-masked, Base64-encoded and kept in
 * the preference store. Subclasses change the file name, the preference names and the mask, so
 * several stores can sit side by side.
 */
package app.storage;

import android.util.Base64;

import app.core2.CoreApp;
import app.crypto.CipherConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoParams;
import app.crypto.EncryptedData;
import app.crypto.Encryptor;
import app.crypto.Hashing;
import app.crypto.XorCipher;
import app.serial.codec.CodecException;
import app.serial.codec.ObjectCodec;
import app.storage.api.PreferenceStore;
import app.storage.error.StorageException;
import app.storage.impl.FileSource;
import app.storage.impl.InternalFileStorage;
import app.storage.impl.PublicPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EncryptedStorage {

    public final String fileName;
    public final FileSource storage = new InternalFileStorage();
    public final ObjectCodec serializer;
    public String seed;
    public Encryptor cipher;
    /**
     * Must be a PublicPreferences, because loadKeys and saveKeys cast it; another PreferenceStore
     * type fails with ClassCastException.
     */
    public PreferenceStore secureStore;
    /**
     * Null until initKey runs; this class does not save it, so each instance derives it again.
     */
    public byte[] key;
    public XorCipher generator;

    public String getPrimaryKeyName() {
        return "storage.salt";
    }

    public String getSecondaryKeyName() {
        return "storage.iv";
    }

    /**
     * Masks the salt and IV kept in the preferences; each storage has its own.
     */
    public byte[] getXorKey() {
        return new byte[]{0x5a, 0x13, 0x7c, 0x2e, 0x41, 0x68, 0x09, 0x3d};
    }

    public EncryptedStorage(String seed, PreferenceStore secureStore,
                            ObjectCodec serializer, String fileName) {
        this.fileName = fileName;
        this.serializer = serializer;
        this.cipher = new Encryptor(CipherConfig.defaultConfig());
        this.secureStore = secureStore;
        this.generator = new XorCipher();
        this.seed = seed;
    }

    public EncryptedStorage(String seed, PreferenceStore secureStore,
                            ObjectCodec serializer) {
        this(seed, secureStore, serializer, "storage.dat");
    }

    public void deleteFile() throws StorageException {
        try {
            deleteStorage();
        } catch (IOException e) {
            throw new StorageException("", e);
        }
    }

    /**
     * Returns null both for a missing entry and for one stored as null. On failure the file is
     * deleted before the exception is rethrown, so the next read starts from an empty map.
     */
    public Object getValue(String key)
            throws StorageException {
        try {
            if (!hasKey()) {
                initKey();
            }
            Map<String, Object> m = readAll();
            return m != null ? m.get(key) : null;
        } catch (StorageException e) {
            deleteFile();
            throw e;
        }
    }

    /**
     * A file that can't be decrypted or deserialized is deleted and the error rethrown, discarding
     * its contents.
     */
    public Map<String, Object> readAll()
            throws StorageException {
        synchronized (this) {
            try {
                if (!hasKey()) {
                    initKey();
                }
                return readMap();
            } catch (StorageException e) {
                deleteFile();
                throw e;
            }
        }
    }

    public void initKey() {
        new DeviceIdentity();
        // Example: seed "s1" and device id "AbC=" hash the bytes of "s1AbC="; a different seed or
        // device id gives a different key, and files written before can no longer be decrypted.
        key = Hashing.hash((seed + DeviceIdentity.getDeviceId()).getBytes());
    }

    public boolean hasKey() {
        return key != null;
    }

    public byte[] decrypt(byte[] decrypted) {
        try {
            // Uses the salt and IV currently in the preferences, so they must be the ones saved
            // when this file was written; CryptoException becomes a RuntimeException, which
            // readMap turns into StorageException.
            return cipher.decrypt(decrypted, loadKeys(), key);
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            EncryptedData ciphertext =
                    cipher.encrypt(data, key);

            // Replaces the stored salt and IV with those of this encryption, so the file must then
            // hold exactly this ciphertext for decrypt to work.
            saveKeys(ciphertext.parameters);

            return ciphertext.cipherText;
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    public void putValue(String key, Object value)
            throws StorageException {
        if (!hasKey()) {
            initKey();
        }
        // The whole map is decoded, one entry set and the whole file re-encrypted, so every put
        // costs a full read and write.
        Map<String, Object> m = readAll();
        m.put(key, value);
        writeMap(m);
    }

    public void writeMap(Map<String, Object> m)
            throws StorageException {
        synchronized (this) {
            if (!hasKey()) {
                initKey();
            }
            try {
                byte[] b = serializer.serialize(m);
                b = encrypt(b);
                writeBytes(b);
            } catch (RuntimeException | IOException | CodecException e) {
                throw new StorageException(e);
            }
        }
    }

    public CryptoParams loadKeys()
            throws CryptoException {

        synchronized (this) {
            String xorSaltEncoded = ((PublicPreferences) secureStore).getStringWithDefault(getPrimaryKeyName(), null);
            String xorIvEncoded = ((PublicPreferences) secureStore).getStringWithDefault(getSecondaryKeyName(), null);
            byte[] salt = Base64.decode(xorSaltEncoded, Base64.NO_WRAP);
            byte[] iv = Base64.decode(xorIvEncoded, Base64.NO_WRAP);
            // Applies the same mask as saveKeys to the decoded bytes to recover the values masked
            // there.
            salt = generator.xor(salt, getXorKey());
            iv = generator.xor(iv, getXorKey());
            return new CryptoParams(salt, iv);
        }
    }

    public void saveKeys(CryptoParams cryptoParams)
            throws CryptoException {

        synchronized (this) {
            byte[] xorSalt = generator.xor(cryptoParams.salt, getXorKey());
            byte[] xorIv = generator.xor(cryptoParams.iv, getXorKey());
            String xorSaltEncoded = Base64.encodeToString(xorSalt, Base64.NO_WRAP);
            String xorIvEncoded = Base64.encodeToString(xorIv, Base64.NO_WRAP);
            ((PublicPreferences) secureStore).putString(getPrimaryKeyName(), xorSaltEncoded);
            ((PublicPreferences) secureStore).putString(getSecondaryKeyName(), xorIvEncoded);
        }
    }

    private byte[] readBytes()
            throws IOException {
        // The cast holds because storage is always created as an InternalFileStorage.
        return ((InternalFileStorage) storage).readBytes(fileName);
    }

    private void writeBytes(byte[] bytes)
            throws IOException {
        ((InternalFileStorage) storage).writeBytes(fileName, bytes);
    }

    private void deleteStorage()
            throws IOException {
        // The boolean from File.delete is ignored, so a missing file is not an error.
        new File(CoreApp.getContext().getFilesDir(), fileName).delete();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readMap()
            throws StorageException {
        try {
            if (!((InternalFileStorage) storage).exists(fileName)) {
                // First use: with no file yet, an empty map is returned without reading the salt
                // and IV.
                return new HashMap<String, Object>();
            }
            byte[] b = readBytes();
            b = decrypt(b);
            InputStream is = new ByteArrayInputStream(b);
            // A deserialized object that isn't a Map fails this cast with ClassCastException,
            // which the catch turns into StorageException.
            return (Map<String, Object>) serializer.deserialize(is);
        } catch (RuntimeException | IOException | CodecException e) {
            throw new StorageException(e);
        }
    }

}
