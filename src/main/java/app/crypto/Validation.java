/*
 * Rejects null or empty byte arrays with an IllegalStateException whose message names the
 * argument, e.g. "Encryption data should not be null or empty".
 */
package app.crypto;

import org.apache.commons.lang3.Validate;

public class Validation {
    public static void checkNotEmpty(byte[] data, String name) throws IllegalStateException {
        Validate.validState(data != null && data.length > 0, "Encryption %s should not be null or empty", name);
    }
}
