package app.net.transport;

import app.crypto.Encryptor;

/**
 * Obfuscated values of the http-config (keystorePassword, authentications[].passwordObfuscated).
 * This build ships no decoder for them: the shipped config keeps keystorePassword empty and gives
 * authentication passwords under "password". Asking for a decoded value fails loudly.
 */
public final class ResourceDecryptor {

    private ResourceDecryptor() {
    }

    public static String decrypt(String obfuscated, Encryptor encryptor) {
        throw new UnsupportedOperationException(
                "Obfuscated http-config values are not supported; leave keystorePassword empty and use \"password\"");
    }
}
