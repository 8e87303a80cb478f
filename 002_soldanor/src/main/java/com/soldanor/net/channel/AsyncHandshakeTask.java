package com.soldanor.net.channel;

import com.soldanor.net.socket.ResponseException;
import com.soldanor.util.log.ResponseSink;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Reads the PROXY-protocol header of an accepted connection and hands the connection on, on a pool's
 * thread rather than on the accept loop's.
 */
class AsyncHandshakeTask implements Runnable {
    private final SocketListener listener;
    private final Object resource;
    private final String name;
    private final SocketChannel socket;
    private final ResponseSink sink;

    /**
     * @param resource what the accept loop tracked for the connection
     */
    AsyncHandshakeTask(SocketListener listener, Object resource, String name, SocketChannel socket, ResponseSink sink) {
        this.listener = listener;
        this.resource = resource;
        this.name = name;
        this.socket = socket;
        this.sink = sink;
    }

    @Override
    public void run() {
        try {
            SocketListener.dispatchConnection(listener, socket, sink);
        } catch (ResponseException | RuntimeException e) {
            sink.error(name + " failed for " + resource, e);
            try {
                socket.close();
            } catch (IOException e1) {
                sink.trace("Closing the socket failed", e1);
            }
        }
    }
}
