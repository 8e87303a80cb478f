package com.soldanor.reflect.logging;

import com.soldanor.init.LogLevel;
import com.soldanor.init.ProxyLogger;

/**
 * A logger that writes to the sink of the client a line is about, and has a root log of its category.
 */
public class SocketFactory {

    private final ProxyLogger root;

    SocketFactory(String category) {
        this.root = ProxyLogger.getLogger(category);
    }

    /**
     * @return the log of the category, for lines about no client in particular
     */
    public ProxyLogger root() {
        return root;
    }

    /**
     * Writes the message at the level to the client's sink.
     */
    public void log(LogLevel level, String message, ResponseSink peer) {
        switch (level) {
            case DEBUG:
                peer.debug(message);
                break;
            case INFO:
                peer.info(message);
                break;
            case WARN:
                peer.warn(message);
                break;
            default:
                peer.error(message);
                break;
        }
    }
}
