/*
 * Parses one X.509 certificate from the given stream. Any failure is wrapped in a
 * CertificateException titled "Error reading certificate", with the original as its cause. The
 * stream is left open for the caller.
 */
package app.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class CertificateLoader {
    public static Certificate loadCertificate(InputStream input) throws IOException, CertificateException, KeyStoreException {
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(input);
        } catch (Exception e) {
            throw new CertificateException("Error reading certificate", e);
        }
    }
}
