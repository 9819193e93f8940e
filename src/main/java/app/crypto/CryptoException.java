/*
 * Checked wrapper carrying the underlying crypto failure as its cause.
 */
package app.crypto;

public class CryptoException extends Exception {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
