package com.soldanor.net.socket;

import com.soldanor.net.channel.ClientConfig;
import com.soldanor.net.channel.ConnectionHandler;
import com.soldanor.net.channel.tls.TlsConnection;
import com.soldanor.util.log.ResponseSink;
import com.soldanor.util.threading.ThreadPools;

/**
 * An accepted connection on its way to the session layer, through the {@link ConnectionHandler} of its
 * listener.
 */
public class SocketClient {
    /** The threads of the connections' work. */
    public static final ThreadPools dispatcher = ThreadPools.getInstance();

    private final ClientConfig client;

    public SocketClient(ClientConfig client) {
        this.client = client;
    }

    /**
     * Hands the connection on, on a thread of the connections' pool.
     */
    public void start() {
        dispatcher.pool.execute(() -> {
            ConnectionHandler handler = ConnectionHandler.of(client.config);
            if (handler != null) {
                handler.accept(client);
            } else {
                client.connection.closeAll();
            }
        });
    }

    /**
     * Hands on a TLS connection whose handshake has started.
     */
    public static void dispatch(ServerAddress address, TlsConnection connection, ResponseSink sink) {
        sink.debug("TLS connection handed on");
        new SocketClient(new ClientConfig(connection, address, connection.config, connection.getPool())).start();
    }
}
