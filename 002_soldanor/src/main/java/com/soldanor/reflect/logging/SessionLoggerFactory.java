package com.soldanor.reflect.logging;

/**
 * Creates the loggers of subscriptions, all of one category.
 */
public class SessionLoggerFactory {

    private final String category;

    SessionLoggerFactory(String category) {
        this.category = category;
    }

    /**
     * @return the logger of the subscription, writing also to the client's sink if not null
     */
    public SessionLogger create(String subKey, ResponseSink sink) {
        return new SessionLogger(category, sink);
    }
}
