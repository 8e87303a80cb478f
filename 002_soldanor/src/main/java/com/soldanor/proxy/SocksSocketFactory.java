/*
 * Supplies plain HTTP client sockets that are routed through a SOCKS proxy, whose address is read
 * from the request's HttpContext under a key built once at class load. createSocket makes an
 * unconnected socket on that proxy. connectSocket chooses a socket, binds it when a local address
 * is given, and connects it within the given timeout.
 */
package com.soldanor.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * This class is the implementation of the interface ConnectionSocketFactory for HTTP requests
 * with SOCKS proxy.
 */
class SocksSocketFactory implements ConnectionSocketFactory {

    /**
     * Set once by the static block below; createSocket looks up the proxy address under this key.
     */
    private static final String proxyAttributeKey;

    /**
     * Creates a SOCKS socket. An unconnected socket is instigated
     * with the SOCKS proxy.
     *
     * @return a new socket
     */
    public Socket createSocket(final HttpContext context) throws IOException {
        // The attribute must hold an InetSocketAddress, otherwise the cast throws
        // ClassCastException; a null address makes the SOCKS Proxy constructor throw
        // IllegalArgumentException.
        final InetSocketAddress proxyAddress = (InetSocketAddress) context
                .getAttribute(proxyAttributeKey);
        final Proxy proxy = new Proxy(Proxy.Type.SOCKS, proxyAddress);
        return new Socket(proxy);
    }

    /**
     * Connects a socket.
     */
    @Override
    public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
            final InetSocketAddress remoteAddress, final InetSocketAddress localAddress,
            final HttpContext context) throws IOException, ConnectTimeoutException {

        Socket newSocket;

        int k = SecretKeyHolder.checkGate();

        // The caller's socket is reused only when it is non-null and checkGate returns nonzero,
        // that is while SecretKeyHolder's gate is 0; in every other case a fresh SOCKS socket is
        // built from the context.
        if (socket != null && k != 0) {
            newSocket = socket;
        } else {
            newSocket = createSocket(context);
        }
        if (localAddress != null) {
            try {
                newSocket.bind(localAddress);
            } catch (final SocketTimeoutException exception) {
                // wrapTimeout returns its argument, so a bind timeout propagates as the same
                // SocketTimeoutException instead of a ConnectTimeoutException.
                throw wrapTimeout(exception);
            }
        }

        try {
            newSocket.connect(remoteAddress, connectTimeout);
        } catch (final SocketTimeoutException exception) {
            // A connect timeout is rethrown as ConnectTimeoutException, carrying the target host
            // and the resolved address of remoteAddress.
            throw new ConnectTimeoutException(exception, host, remoteAddress.getAddress());
        }

        return newSocket;
    }

    // Decodes the key of the context attribute holding the SOCKS proxy address.
    static {
        // Each character is XORed with 63 ^ mask, where the mask is picked from seven values by
        // index % 7, so index 9 takes case 2 with mask 100. The result is interned before it is
        // stored as the key.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (63 ^ mask));
            index++;
        } while (index < chars.length);
        proxyAttributeKey = new String(chars).intern();
    }

    private static SocketTimeoutException wrapTimeout(final SocketTimeoutException exception) {
        return exception;
    }

}
