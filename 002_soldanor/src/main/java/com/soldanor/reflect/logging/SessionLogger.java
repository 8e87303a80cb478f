package com.soldanor.reflect.logging;

import com.soldanor.init.ProxyLogger;

/**
 * The logger of a subscription: the lines also go to the sink of the client that made it, if any.
 */
public class SessionLogger extends ProxyLogger {

    private final ResponseSink sink;

    SessionLogger(String category, ResponseSink sink) {
        super(category);
        this.sink = sink;
    }

    /**
     * @return the sink of the client, null if none
     */
    public ResponseSink getSink() {
        return sink;
    }

    /**
     * @return the factory of the loggers of the given category
     */
    public static SessionLoggerFactory getFactory(String category) {
        return new SessionLoggerFactory(category);
    }
}
