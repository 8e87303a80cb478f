package com.soldanor.net.channel;

import com.soldanor.init.ProxyLogger;
import com.soldanor.sampling.SampleResult;
import com.soldanor.sampling.Sampler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * The connections of a listener: it hands each accepted connection to the session layer, counts the
 * open ones (its sample), and stops the listener.
 * <p>
 * A session layer plugs in with {@link #setSessionLayer}: it then receives each connection, plain or
 * TLS, as a {@link ClientConfig}, and calls {@link #closed()} on the handler ({@link #of}) of the
 * connection's listener when the connection ends. Until one is set, connections are closed at once.
 */
public class ConnectionHandler implements Sampler {
    private static final ProxyLogger logger = ProxyLogger.getLogger("com.soldanor.net");
    private static final Map<ServerConfig, ConnectionHandler> handlers = new ConcurrentHashMap<>();
    private static volatile Consumer<ClientConfig> sessionLayer;

    private final SocketListener listener;
    private final ServerConfig config;
    private final AtomicInteger open = new AtomicInteger();
    private volatile boolean closed;

    public ConnectionHandler(SocketListener listener) {
        this.listener = listener;
        this.config = listener.config;
        handlers.put(config, this);
    }

    /**
     * Sets what receives the connections of all the listeners.
     */
    public static void setSessionLayer(Consumer<ClientConfig> layer) {
        sessionLayer = layer;
    }

    /**
     * @return the handler of the listener of the given settings, or null once it is closed
     */
    public static ConnectionHandler of(ServerConfig config) {
        return handlers.get(config);
    }

    /**
     * Hands an accepted connection to the session layer.
     */
    public void accept(ClientConfig client) {
        Consumer<ClientConfig> layer = sessionLayer;
        if (layer == null || closed) {
            logger.warn("No session layer for a connection to " + config.name + ": closed");
            client.connection.closeAll();
            try {
                client.connection.getChannel().close();
            } catch (IOException e) {
                logger.debug("Closing a connection failed", e);
            }
            return;
        }
        open.incrementAndGet();
        layer.accept(client);
    }

    /**
     * Told by the session layer that a connection it received has ended.
     */
    public void closed() {
        open.decrementAndGet();
    }

    /**
     * @return the number of open connections
     */
    int snapshot() {
        return open.get();
    }

    @Override
    public void collect(SampleResult result) {
        result.sum = open.get();
        result.count = 1;
    }

    @Override
    public boolean isExhausted() {
        return closed;
    }

    /**
     * Stops the listener: its server socket and its accept loop are closed.
     */
    public void close() {
        closed = true;
        handlers.remove(config);
        try {
            SocketListener.getServerChannel(listener).close();
            SocketListener.getSelector(listener).getSelector().close();
        } catch (IOException e) {
            logger.warn("Closing " + config.name + " failed", e);
        }
    }
}
