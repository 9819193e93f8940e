/*
 * Pairs ciphertext with the salt and IV needed to decrypt it under the same password and config.
 */
package app.crypto;

public class EncryptedData {
    public final byte[] cipherText;
    public final CryptoParams parameters;

    public EncryptedData(byte[] cipherText, CryptoParams cryptoParams) {
        this.cipherText = cipherText;
        this.parameters = cryptoParams;
    }
}
