package com.soldanor.reflect.logging;

import com.soldanor.init.ProxyLogger;

/**
 * A log that the lines about one client go to.
 */
public class ResponseSink {

    private final ProxyLogger log;

    public ResponseSink(String category) {
        this.log = ProxyLogger.getLogger(category);
    }

    public void debug(String message) {
        log.debug(message);
    }

    public void info(String message) {
        log.info(message);
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void error(String message) {
        log.error(message);
    }

    /**
     * @return a logger of the given category that writes to the sinks of clients
     */
    public static SocketFactory createLogger(String category) {
        return new SocketFactory(category);
    }
}
