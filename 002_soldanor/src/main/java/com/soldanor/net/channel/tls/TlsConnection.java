package com.soldanor.net.channel.tls;

import com.soldanor.net.channel.ServerConfig;
import com.soldanor.net.channel.SocketConnection;
import com.soldanor.net.socket.ServerAddress;
import com.soldanor.net.tls.Trace;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.util.log.ResponseSink;

import java.io.IOException;

/**
 * A connection accepted by a TLS listener; its handshake runs on the listener's TLS pool.
 */
public class TlsConnection extends SocketConnection {
    private final TlsSocket socket;
    private final AbstractDispatchPool pool;
    private final ResponseSink sink;
    private final Trace trace = new Trace();
    public final ServerAddress address;
    public final ServerConfig config;

    /**
     * @param resource what the accept loop tracked for the connection
     */
    public TlsConnection(TlsSocket socket, AbstractDispatchPool pool, ServerAddress address, ServerConfig config,
            ResponseSink sink, Object resource) {
        super(socket.getSocket(), socket.getFirstRead());
        this.socket = socket;
        this.pool = pool;
        this.address = address;
        this.config = config;
        this.sink = sink;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    public AbstractDispatchPool getPool() {
        return pool;
    }

    /**
     * Starts the handshake, on the TLS pool: its first step is done with what the client has sent; the
     * next ones follow the reads and writes of the connection.
     */
    public void start() {
        pool.execute(() -> {
            try {
                socket.getChannel().doHandshake(trace, null, true, true);
            } catch (IOException e) {
                sink.warn("TLS handshake failed", e);
            }
        });
    }
}
