package com.soldanor.net.channel;

import com.soldanor.security.LogAdapter;
import com.soldanor.utils.tls.MyKeystoreWatcher;
import com.soldanor.utils.tls.SSLServerSocketHelper.KeyStoreInfo;

import java.io.IOException;

/**
 * Watches the keystore of a TLS listener; a changed keystore gives the listener new TLS settings, used
 * for the connections it accepts from then on.
 */
class KeystoreMonitor extends MyKeystoreWatcher {
    private final SocketListener listener;
    private final LogAdapter logger;
    private final ServerConfig config;

    KeystoreMonitor(SocketListener listener, String task, LogAdapter logger, ServerConfig config) {
        super(task, logger);
        this.listener = listener;
        this.logger = logger;
        this.config = config;
    }

    /**
     * Starts watching, checking the file every pollSeconds.
     */
    void watch(KeyStoreInfo keystore, int pollSeconds) {
        start(keystore, pollSeconds);
    }

    @Override
    public boolean onChanged() {
        try {
            SocketListener.setState(listener, new ListenerState(config, logger.getLogger()));
        } catch (IOException e) {
            logger.getLogger().warn("Keystore " + config.keystore.describe() + " could not be reloaded for " + config.name, e);
            return false;
        }
        logger.info("Keystore " + config.keystore.describe() + " reloaded for " + config.name);
        return true;
    }
}
