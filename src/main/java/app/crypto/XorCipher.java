/*
 * XORs each input byte i with key[i % key.length], so a 5-byte input with a 2-byte key uses key
 * bytes 0,1,0,1,0, and a second call with the same key restores the input.
 */
package app.crypto;

public class XorCipher {
    public byte[] xor(byte[] plain, byte[] key) throws CryptoException {
        Validation.checkNotEmpty(plain, "data");
        Validation.checkNotEmpty(key, "key");
        try {
            int plainLen = plain.length;
            int keyLen = key.length;
            byte[] cipher = new byte[plainLen];
            for (int i = 0; i < plainLen; i++) {
                cipher[i] = (byte) (plain[i] ^ key[i % keyLen]);
            }
            return cipher;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
