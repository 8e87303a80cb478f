package com.soldanor.net.channel.tls;

import com.soldanor.net.channel.ByteBufferHolder;
import com.soldanor.net.tls.TlsBufferAllocator;
import com.soldanor.net.tls.TlsChannel;
import com.soldanor.net.tls.TlsEngines;
import com.soldanor.security.ssl.EngineSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

/**
 * An accepted socket with its TLS channel, and the data read before the TLS work began (the rest of a
 * PROXY-protocol read), if any.
 */
public class TlsSocket {
    private final SocketChannel socket;
    private final TlsChannel channel;
    private final ByteBufferHolder firstRead;

    /**
     * @param peer the client's address, given to the engine; null for none
     * @param sessionTickets whether the engine uses session tickets; null for its default
     */
    public TlsSocket(SocketChannel socket, InetAddress peer, int port, ByteBufferHolder firstRead, Boolean sessionTickets,
            boolean wantClientAuth, boolean needClientAuth, SSLContext context) throws IOException {
        this.socket = socket;
        this.firstRead = firstRead;
        this.channel = TlsChannel.create(socket, peer, port, needClientAuth, wantClientAuth, sessionTickets, context,
                new TlsBufferAllocator());
    }

    public EngineSettings getEngineSettings() {
        return new EngineSettings(TlsEngines.engineOf(channel));
    }

    public SocketChannel getSocket() {
        return socket;
    }

    public TlsChannel getChannel() {
        return channel;
    }

    public ByteBufferHolder getFirstRead() {
        return firstRead;
    }
}
