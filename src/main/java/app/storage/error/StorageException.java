/*
 * Checked exception for storage failures, always built around an underlying cause.
 */
package app.storage.error;

public class StorageException extends Exception {
    public StorageException(Throwable cause) {
        super(cause);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }


}
