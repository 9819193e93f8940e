/*
 * Creates SSL sockets through a factory from a TLS SSLContext built with the given trust managers.
 * Each createSocket overload forwards to that factory and hands the result, with any host name it
 * has, to enableSni, which wraps an SSLSocket in a SniSocket and sets that name for SNI; cipher
 * suite lists pass straight through.
 */
package app.net;

import android.os.Build;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public TlsSocketFactory(TrustManager[] tm) {
        super();

        try {
            SSLContext sl = SSLContext.getInstance("TLS");
            // Null key managers leave key material to the installed providers' defaults; a new
            // SecureRandom seeds the context.
            sl.init(null, tm, new SecureRandom());
            SSLSocketFactory socketFactory = sl.getSocketFactory();
            delegate = socketFactory;
        } catch (Throwable e) {
            // The throw in front of the call lets this path end without assigning the final field;
            // sneakyThrow throws before it could return.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket socket = delegate.createSocket();
        // With no host known, the socket is wrapped but gets no SNI name.
        return enableSni(socket, null);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        String[] defaultCipherSuites = delegate.getDefaultCipherSuites();
        return defaultCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        String[] supportedCipherSuites = delegate.getSupportedCipherSuites();
        return supportedCipherSuites;
    }

    @Override
    public Socket createSocket(Socket s, String host, int i, boolean b) throws IOException {
        Socket socket = delegate.createSocket(s, host, i, b);
        return enableSni(socket, host);
    }

    @Override
    public Socket createSocket(String host, int i) throws IOException {
        Socket socket = delegate.createSocket(host, i);
        return enableSni(socket, host);
    }

    @Override
    public Socket createSocket(String host, int i, InetAddress inetAddress, int i1) throws IOException {
        Socket socket = delegate.createSocket(host, i, inetAddress, i1);
        return enableSni(socket, host);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        Socket socket = delegate.createSocket(inetAddress, i);
        // getHostName may do a reverse DNS lookup when the address was built without a name, and
        // that name is then used for SNI.
        return enableSni(socket, inetAddress.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        Socket socket = delegate.createSocket(inetAddress, i, inetAddress1, i1);
        return enableSni(socket, inetAddress.getHostName());
    }

    public final Socket enableSni(Socket socket, String sni) {
        if (socket instanceof SSLSocket) {
            DelegatingSslSocket sni_socket = new SniSocket((SSLSocket) socket);
            if (sni != null) {
                // Enable SNI
                try {
                    // From API 24 the name is set through SSLParameters; earlier releases get it
                    // from a setHostname method found by reflection on the delegate's class.
                    if (Build.VERSION.SDK_INT >= 24) {
                        SSLSocket sslSocket2 = sni_socket.delegate;
                        SSLParameters sslParameters = sslSocket2.getSSLParameters();
                        sslParameters.setServerNames(CollectionsKt.<SNIServerName>listOf(new SNIHostName(sni)));
                        sslSocket2.setSSLParameters(sslParameters);
                    } else {
                        Class<?> clazz = sni_socket.delegate.getClass();
                        clazz.getMethod("setHostname", String.class).invoke(sni_socket.delegate, sni);
                    }
                } catch (Exception e) {
                    String string = "Could not enable SNI";
                    // Any failure, a missing setHostname method included, surfaces as
                    // IllegalStateException, so no socket is returned without the requested name.
                    throw new IllegalStateException(string, e);
                }
            }
            // The wrapper, not the original socket, is what callers receive.
            socket = (Socket) sni_socket;
        }
        return socket;
    }

    // Rethrows the SSL setup's checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original Throwable propagates as is.
        throw (T) thrown;
    }
}
