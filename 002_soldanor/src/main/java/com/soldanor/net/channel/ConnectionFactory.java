package com.soldanor.net.channel;

import com.soldanor.init.ProxyLogger;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.util.sync.SessionHandle;

/**
 * The connection limit of a listener (its settings' maxConnections; 0 for none), and what its TLS
 * connections are handled with.
 */
final class ConnectionFactory {
    private static ProxyLogger logger = ProxyLogger.getLogger("com.soldanor.net");

    private final ServerConfig config;
    private volatile int connections;
    private volatile AbstractDispatchPool tlsPool;
    private volatile SessionHandle handle;

    ConnectionFactory(ServerConfig config, ProxyLogger logger) {
        this.config = config;
    }

    /**
     * Sets the log of the listeners' connections.
     */
    static void init(ProxyLogger log) {
        logger = log;
    }

    void start() {
        logger.info("Connections of " + config.name + (hasLimit() ? " limited to " + config.maxConnections : " not limited"));
    }

    void register(AbstractDispatchPool pool) {
        tlsPool = pool;
    }

    void attach(SessionHandle handle) {
        this.handle = handle;
    }

    SessionHandle createHandle(ConnectionHandler handler, AbstractDispatchPool pool) {
        return new SessionHandle(handler, pool);
    }

    boolean hasLimit() {
        return config.maxConnections > 0;
    }

    boolean isFull() {
        return connections >= config.maxConnections;
    }

    /**
     * Takes the listener's count of open connections.
     */
    void update(String label, int connections) {
        this.connections = connections;
        if (logger.isDebugEnabled()) {
            logger.debug(label + ": " + connections + " connections");
        }
    }
}
