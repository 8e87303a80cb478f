package com.soldanor.net.channel;

import java.net.Socket;
import java.net.SocketException;

/**
 * The life of a client connection's session: open from its connection (or reconnection, or resumption)
 * to its close, shutdown, timeout or error.
 */
public class SocketSessionBase {
    private final Socket socket;
    private volatile boolean open;

    public SocketSessionBase(Socket socket) throws SocketException {
        this.socket = socket;
    }

    /**
     * @return whether the session is open on a socket that is not closed
     */
    public boolean isOpen() {
        return open && !socket.isClosed();
    }

    /**
     * @return whether the calling thread holds the session's lock, in which no I/O may be done
     */
    public boolean isLocked() {
        return Thread.holdsLock(this);
    }

    public void onConnect() {
        open = true;
    }

    public void onReconnect(boolean reconnect) {
        open = true;
    }

    public void onResume() {
        open = true;
    }

    public void onDrain() {
    }

    public void onClose() {
        open = false;
    }

    public void onShutdown() {
        open = false;
    }

    public void onTimeout() {
        open = false;
    }

    public void onError() {
        open = false;
    }
}
