/*
 * Reads the PROXY-protocol header from an accepted socket channel through the base response
 * reader. It keeps its listener only so that its string form can name that listener.
 */
package com.soldanor.net.channel;

import com.soldanor.net.socket.SocketResponseReader;
import com.soldanor.util.log.ResponseSink;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * The reader of the PROXY-protocol header of a connection accepted by a listener.
 */
class HandshakeHandler extends SocketResponseReader {
    private final SocketListener listener;

    HandshakeHandler(SocketListener listener, SocketChannel channel, ResponseSink sink, ResponseSink listenerSink)
            throws IOException {
        super(channel, sink);
        // Kept for toString, which gets the listener's name through SocketListener.
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "PROXY header of a connection to " + SocketListener.getName(listener);
    }
}
