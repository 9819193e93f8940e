/*
 * Immutable cipher and key-derivation settings read by Encryptor: keyLength is in bits, as
 * PBEKeySpec expects, and saltLength is in bytes, as passed to SecureRandom.getSeed.
 */
package app.crypto;

public class CipherConfig {
    public final String keyAlgorithm;
    public final int keyLength;
    public final String pbeAlgorithm;
    public final int iterationCount;
    public final int saltLength;
    public final String transformation;

    /**
     * Arguments come in a different order from the fields: transformation and pbeAlgorithm precede
     * keyLength.
     */
    public CipherConfig(String keyAlgorithm, String transformation, String pbeAlgorithm, int keyLength, int iterationCount, int saltLength) {
        this.keyAlgorithm = keyAlgorithm;
        this.transformation = transformation;
        this.pbeAlgorithm = pbeAlgorithm;
        this.keyLength = keyLength;
        this.iterationCount = iterationCount;
        this.saltLength = saltLength;
    }

    public static CipherConfig defaultConfig() {
        return new CipherConfig("AES", "AES/CBC/PKCS5Padding", "PBEWITHSHA256AND256BITAES-CBC-BC", 256, 2048, 64);
    }
}
