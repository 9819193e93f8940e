/*
 * Password-based encryption configured by a CipherConfig. encrypt derives a key from the password
 * and a fresh random salt, encrypts, and returns the ciphertext with its salt and IV. decrypt
 * rebuilds the same key from that salt and reuses the IV, so both calls need an equal config and
 * password. Null or empty inputs raise IllegalStateException, while cipher failures raise
 * CryptoException.
 */
package app.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.Validate;

public class Encryptor {
    public final CipherConfig config;

    public Encryptor(CipherConfig config) {
        this.config = config;
    }

    public static void validateInputs(byte[] data, byte[] password) throws CryptoException {
        Validation.checkNotEmpty(data, "data");
        Validation.checkNotEmpty(password, "password");
    }

    /**
     * Widens each signed byte to a char for PBEKeySpec: 0x41 becomes 'A', while 0xE9 becomes
     * U+FFE9. Encrypt and decrypt convert the password identically, so the derived keys match.
     */
    public static char[] toCharArray(byte[] bytes) {
        char[] res = new char[bytes.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) bytes[i];
        }
        return res;
    }

    public byte[] decrypt(byte[] cipherText, CryptoParams parameters, byte[] password) throws CryptoException {
        validateInputs(cipherText, password);
        // These checks run outside the try, so a missing salt or IV surfaces as
        // IllegalStateException, not CryptoException.
        Validate.validState(parameters.salt.length > 0, "Salt must provided, it must be the same which was used to encrypt the data");
        Validate.validState(parameters.iv != null && parameters.iv.length > 0, "Initialization vector must provided, it must be the same which was used to encrypt the data");
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(this.config.pbeAlgorithm);
            // Derives keyLength bits (256 by default) from the password, salt and iterationCount,
            // then rewraps the raw bytes as a keyAlgorithm key.
            SecretKeySpec secretKey = new SecretKeySpec(factory.generateSecret(new PBEKeySpec(toCharArray(password), parameters.salt, this.config.iterationCount, this.config.keyLength)).getEncoded(), this.config.keyAlgorithm);
            Cipher cipher = Cipher.getInstance(this.config.transformation);
            // Mode 2 is Cipher.DECRYPT_MODE; failures from init and doFinal are wrapped below.
            cipher.init(2, secretKey, new IvParameterSpec(parameters.iv));
            return cipher.doFinal(cipherText);
        } catch (RuntimeException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | InvalidKeySpecException | IllegalBlockSizeException e) {
            throw new CryptoException(e);
        }
    }

    public EncryptedData encrypt(byte[] plainText, byte[] password) throws CryptoException {
        byte[] iv;
        validateInputs(plainText, password);
        try {
            // Takes saltLength fresh bytes (64 by default) on each call; the salt travels in the
            // result because decrypt needs it.
            byte[] salt = SecureRandom.getSeed(this.config.saltLength);
            SecretKey tmp = SecretKeyFactory.getInstance(this.config.pbeAlgorithm).generateSecret(new PBEKeySpec(toCharArray(password), salt, this.config.iterationCount, this.config.keyLength));
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), this.config.keyAlgorithm);
            Cipher cipher = Cipher.getInstance(this.config.transformation);
            // Mode 1 is Cipher.ENCRYPT_MODE; without an IV argument the provider may generate one,
            // which is read back from getParameters.
            cipher.init(1, secretKey);
            AlgorithmParameters params = cipher.getParameters();
            if (params != null && params.getParameterSpec(IvParameterSpec.class) != null) {
                iv = params.getParameterSpec(IvParameterSpec.class).getIV();
            } else {
                // The provider gave no IV, so generate one explicitly
                cipher = Cipher.getInstance(this.config.transformation);
                // 16 bytes matches the AES block size, which a CBC IV must equal; the IV is
                // returned so decrypt can use it.
                iv = new byte[16];
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
                sr.setSeed(sr.generateSeed(256));
                sr.nextBytes(iv);
                cipher.init(1, secretKey, new IvParameterSpec(iv));
            }
            return new EncryptedData(cipher.doFinal(plainText), new CryptoParams(salt, iv));
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
