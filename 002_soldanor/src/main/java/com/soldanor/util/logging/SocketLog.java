package com.soldanor.util.logging;

import com.soldanor.init.LogLevel;
import com.soldanor.util.log.Logger;

import java.net.Socket;

/**
 * A log of events about sockets, each line carrying the socket it is about; it is on at DEBUG.
 */
public class SocketLog extends Logger {

    protected SocketLog(String category) {
        super(category);
    }

    public static SocketLog create(String prefix, String category, String subCategory) {
        return new SocketLog(categoryOf(prefix, category, subCategory));
    }

    public boolean isEnabled() {
        return isDebugEnabled();
    }

    /**
     * Writes a message about no socket in particular, at INFO.
     */
    public void message(String message) {
        info(message);
    }

    /**
     * Writes a line about the socket (which may be null).
     */
    public static void log(SocketLog log, LogLevel level, String message, Socket socket) {
        log.log(level, message, socket);
    }
}
