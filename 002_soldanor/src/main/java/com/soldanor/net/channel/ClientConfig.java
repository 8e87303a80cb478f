package com.soldanor.net.channel;

import com.soldanor.net.socket.ServerAddress;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * A connection accepted by a listener, as the session layer receives it.
 */
public class ClientConfig {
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
