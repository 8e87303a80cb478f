package com.soldanor.adapters.proxy.transport;

import com.soldanor.adapters.proxy.ConfigException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Builds the socket factories of the transport from the adapter configuration.
 * Plain sockets only; a TLS request is refused as a configuration error.
 */
public class SocketConfigurator {

    public static SimpleClientSocketFactory getClientFactory(String context, boolean tls, Map<String,String> params, File configDir, Logger log)
            throws IOException, GeneralSecurityException, ConfigException {
        checkPlain(context, tls);
        return new SimpleClientSocketFactory() {
            public Socket createSocket(String host, int port) throws IOException {
                return new Socket(host, port);
            }
        };
    }

    /**
     * The listening sockets are bound to the address of the "interface" parameter, when given,
     * else to all local addresses.
     */
    public static SimpleServerSocketFactory getServerFactory(String context, boolean tls, Map<String,String> params, File configDir, Logger log)
            throws IOException, GeneralSecurityException, ConfigException {
        checkPlain(context, tls);
        String iface = params.get(SocketTransport.PARAM_INTERFACE);
        final InetAddress bindAddress = (iface != null && iface.length() > 0) ? InetAddress.getByName(iface) : null;
        if (bindAddress != null) {
            log.info("Listening sockets for " + context + " bound to " + bindAddress);
        }
        return new SimpleServerSocketFactory() {
            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 0, bindAddress);
            }

            public void addInvalidationListener(Runnable listener) {
                // plain listening sockets depend on no keystore, so they never become invalid
            }
        };
    }

    private static void checkPlain(String context, boolean tls) throws ConfigException {
        if (tls) {
            throw new ConfigException("TLS connections not available for " + context);
        }
    }
}
