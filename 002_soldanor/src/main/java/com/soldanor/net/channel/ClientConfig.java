package com.soldanor.net.channel;

import com.soldanor.net.socket.ServerAddress;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * A connection accepted by a listener, as the session layer receives it, with the settings of the
 * client connections.
 */
public class ClientConfig {
    /** The settings that connections start with. */
    public static final ClientConfig defaults = new ClientConfig(null, null, null, null);

    /** Whether the packets of a connection's buffer are kept for reuse once sent. */
    public final boolean recycleEvents = false;

    /** The connection (a TLS connection when the listener is secure). */
    public final SocketConnection connection;
    /** The address the client reported in its PROXY-protocol header, or null. */
    public final ServerAddress address;
    /** The settings of the listener. */
    public final ServerConfig config;
    /** The pool of the connection's TLS work; null for a plain connection. */
    public final AbstractDispatchPool tlsPool;

    public ClientConfig(SocketConnection connection, ServerAddress address, ServerConfig config, AbstractDispatchPool tlsPool) {
        this.connection = connection;
        this.address = address;
        this.config = config;
        this.tlsPool = tlsPool;
    }
}
