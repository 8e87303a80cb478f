package com.soldanor.reflect.logging;

/**
 * The log of what is done for one client, each line carrying what identifies the client.
 */
public class ResponseSink extends com.soldanor.reflect.log.ResponseSink {

    public ResponseSink(String category, Object... context) {
        super(category, context);
    }

    /**
     * @return a logger of the category whose lines carry the socket they are about
     */
    public static SocketFactory getLogger(String category) {
        return new SocketFactory(category);
    }
}
