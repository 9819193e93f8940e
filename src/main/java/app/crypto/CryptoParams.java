/*
 * Salt and IV that encrypt produced and decrypt must receive unchanged.
 */
package app.crypto;

public class CryptoParams {
    public final byte[] salt;
    public final byte[] iv;

    public CryptoParams(byte[] salt, byte[] iv) {
        this.salt = salt;
        this.iv = iv;
    }
}
