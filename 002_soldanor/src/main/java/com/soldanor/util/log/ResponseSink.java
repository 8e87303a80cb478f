package com.soldanor.util.log;

/**
 * The log of what a listener or a page does for one client (its socket and reported address, or its
 * session).
 */
public class ResponseSink extends com.soldanor.reflect.log.ResponseSink {

    ResponseSink(String category, Object... context) {
        super(category, context);
    }

    /**
     * @return the factory of the sinks of a category
     */
    public static SocketFactory getFactory(String category) {
        return new SocketFactory(category);
    }

    /**
     * @return the factory of the sinks of a category
     */
    public static SocketFactory getCategory(String category) {
        return getFactory(category);
    }
}
