/*
 * Supplies TLS sockets for HTTP requests, sending the raw connection through a SOCKS proxy whose
 * address comes from the HttpContext. It falls back to a direct socket when no address is set.
 * connectSocket swaps the resolved remote address for an unresolved host name and port, then hands
 * off to SSLConnectionSocketFactory for the connect and the TLS layering.
 */
package com.soldanor.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * This class is the implementation of the interface SSLConnectionSocketFactory for SSL requests
 * with SOCKS proxy.
 */
class SslSocksSocketFactory extends SSLConnectionSocketFactory {
    /**
     * Built in the static block at the end of the class and used only by createSocket.
     */
    private static final String proxyAttributeKey;

    public SslSocksSocketFactory(final SSLContext sslContext) {
        super(sslContext);
    }

    /**
     * Creates a SOCKS socket. An unconnected socket is instigated
     * with the SOCKS proxy.
     *
     * @return a new socket
     */
    @Override
    public Socket createSocket(final HttpContext context) throws IOException {
        // A value stored under the key that is not an InetSocketAddress fails this cast with
        // ClassCastException.
        final InetSocketAddress proxyAddress = (InetSocketAddress) context.getAttribute(proxyAttributeKey);
        if (proxyAddress != null) {
            final Proxy proxy = new Proxy(Proxy.Type.SOCKS, proxyAddress);
            return new Socket(proxy);
        }
        // With no proxy address in the context, the socket connects directly.
        return new Socket(Proxy.NO_PROXY);
    }

    @Override
    public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
            final InetSocketAddress remoteAddress, final InetSocketAddress localAddress,
            final HttpContext context) throws IOException {

        // Passing an unresolved address lets a SOCKS socket send the host name to the proxy for
        // resolution; only the port is taken from remoteAddress, which must therefore be non-null.
        return super.connectSocket(connectTimeout, socket, host,
                InetSocketAddress.createUnresolved(host.getHostName(),remoteAddress.getPort()),
                localAddress, context);
    }
    // Decodes the key of the context attribute holding the SOCKS proxy address.
    static {
        // Same scheme as in SocksSocketFactory but with different masks and XOR constant 114, for
        // example index 8 uses case 1, so the character is XORed with 114 ^ 120.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (114 ^ mask));
            index++;
        } while (index < chars.length);
        proxyAttributeKey = new String(chars).intern();
    }
}
