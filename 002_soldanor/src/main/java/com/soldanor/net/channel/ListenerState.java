/*
 * Builds a listener's TLS context from the keystore in its settings when it is created. A security
 * failure becomes an IOException that names the keystore and the listener. The parameters,
 * protocols and cipher fields are all fixed at null.
 */
package com.soldanor.net.channel;

import com.soldanor.init.ProxyLogger;
import com.soldanor.security.LogAdapter;
import com.soldanor.utils.tls.SSLServerSocketHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * The TLS settings of a listener, made from its keystore; null lists keep the engine's defaults.
 */
final class ListenerState {
    final SSLContext sslContext;
    final SSLParameters sslParameters = null;
    final String[] enabledProtocols = null;
    final String[] enabledCipherSuites = null;

    ListenerState(ServerConfig config, ProxyLogger logger) throws IOException {
        try {
            sslContext = SSLServerSocketHelper.createSSLContext(config.keystore, null, null, true, new LogAdapter(logger));
        } catch (GeneralSecurityException e) {
            // On this IOException, the keystore monitor logs a warning and does not replace the
            // listener's state.
            throw new IOException("The keystore " + config.keystore.describe() + " of " + config.name + " cannot be used", e);
        }
    }
}
