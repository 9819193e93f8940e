package app.net;

import javax.net.ssl.SSLSocket;

/**
 * The socket TlsSocketFactory hands out; TlsSocketFactory.enableSni sets the server name on the
 * wrapped socket.
 */
public class SniSocket extends DelegatingSslSocket {

    public SniSocket(SSLSocket delegate) {
        super(delegate);
    }
}
