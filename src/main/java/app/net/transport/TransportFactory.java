package app.net.transport;

import app.crypto.EncryptionHolder;
import app.crypto.cert.CertificateLoader;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the network transport from a TransportConfig. The client key store and the trusted
 * server certificates are read from the assets through the holder's stream source.
 */
public class TransportFactory {

    public Transport createTransport(TransportConfig config, EncryptionHolder holder) {
        SSLSocketFactory sslSocketFactory = null;
        if (config.useClientKeyStore || config.useTrustCertificates) {
            try {
                sslSocketFactory = createSslSocketFactory(config, holder);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot set up TLS for the HTTP transport", e);
            }
        }
        return new UrlConnectionTransport(config, sslSocketFactory);
    }

    public SSLSocketFactory createSslSocketFactory(TransportConfig config, EncryptionHolder holder) throws Exception {
        KeyManager[] keyManagers = null;
        if (config.useClientKeyStore) {
            char[] password = config.clientKeyStorePassword != null ? config.clientKeyStorePassword.toCharArray() : null;
            KeyStore keyStore = KeyStore.getInstance(config.clientKeyStoreType);
            InputStream in = holder.keyStore.open(config.clientKeyStoreFile);
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            keyManagers = kmf.getKeyManagers();
        }
        TrustManager[] trustManagers = null;
        if (config.useTrustCertificates) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            int i = 0;
            for (String path : config.trustCertificates.split(",")) {
                if (path.trim().isEmpty()) {
                    continue;
                }
                InputStream in = holder.keyStore.open(path.trim());
                try {
                    Certificate certificate = CertificateLoader.loadCertificate(in);
                    trustStore.setCertificateEntry("server-" + i++, certificate);
                } finally {
                    in.close();
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            trustManagers = tmf.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, trustManagers, null);
        return context.getSocketFactory();
    }
}
