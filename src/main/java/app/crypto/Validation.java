package app.crypto;

import n.a.a.b.b_2;

public class Validation {
    public static void checkNotEmpty(byte[] data, String name) throws IllegalStateException {
        // Fails when data is null or has length zero; name fills the %s in the message.
        b_2.a(data != null && data.length > 0, "Encryption %s should not be null or empty", name);
    }
}
