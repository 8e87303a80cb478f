package com.soldanor.net.channel;

import com.soldanor.client.protocol.SessionHolder;
import com.soldanor.init.ProxyLogger;
import com.soldanor.jmx.SocketAcceptListener;
import com.soldanor.sampling.SampleResult;
import com.soldanor.rope.CacheWriter;
import com.soldanor.sampling.Sampler;
import com.soldanor.session2.StreamSession;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connections of a listener: it gives each accepted connection, plain or TLS, its session side,
 * counts the open ones (its sample), and stops the listener.
 * <p>
 * The session side of a connection is the stream its responses are written to (its encoder is the
 * output the session is created or bound with) and the session holder, which creates the session or
 * binds it to the connection on the client's request. A connection whose session side can't be made
 * is closed.
 */
public class ConnectionHandler implements Sampler {
    private static final ProxyLogger logger = ProxyLogger.getLogger("com.soldanor.net");
    private static final Map<ServerConfig, ConnectionHandler> handlers = new ConcurrentHashMap<>();

    private final SocketListener listener;
    private final ServerConfig config;
    private final AtomicInteger open = new AtomicInteger();
    private final List<SocketAcceptListener> listeners = new CopyOnWriteArrayList<SocketAcceptListener>();
    private final Map<SocketConnection, SessionSide> sessions = new ConcurrentHashMap<>();
    private volatile boolean closed;

    public ConnectionHandler(SocketListener listener) {
        this.listener = listener;
        this.config = listener.config;
        handlers.put(config, this);
    }

    /**
     * Adds a listener of the accepting, as the JMX Server bean follows it.
     */
    public void addListener(SocketAcceptListener listener) {
        listeners.add(listener);
    }

    /**
     * The session side of a connection.
     */
    private record SessionSide(StreamSession stream, SessionHolder holder) {
    }

    /**
     * @return the holder of the session of an accepted connection, which creates the session or binds
     *         it to the connection
     */
    public static SessionHolder createSessionHolder() {
        return new SessionHolder();
    }

    /**
     * @return the stream the responses of an accepted connection are written to
     */
    public static StreamSession createStream() {
        return new CacheWriter();
    }

    /**
     * @return the handler of the listener of the given settings, or null once it is closed
     */
    public static ConnectionHandler of(ServerConfig config) {
        return handlers.get(config);
    }

    /**
     * Gives an accepted connection its session side.
     */
    public void accept(ClientConfig client) {
        if (!closed) {
            try {
                sessions.put(client.connection, new SessionSide(createStream(), createSessionHolder()));
                open.incrementAndGet();
                return;
            } catch (RuntimeException | LinkageError e) {
                logger.error("The session side of a connection to " + config.name + " failed", e);
            }
        }
        closed(client.connection);
    }

    /**
     * Closes a connection and forgets its session side.
     */
    public void closed(SocketConnection connection) {
        if (sessions.remove(connection) != null) {
            open.decrementAndGet();
        }
        connection.closeAll();
        try {
            connection.getChannel().close();
        } catch (IOException e) {
            logger.debug("Closing a connection failed", e);
        }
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
