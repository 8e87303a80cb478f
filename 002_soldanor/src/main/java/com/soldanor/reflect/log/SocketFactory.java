package com.soldanor.reflect.log;

import com.soldanor.util.log.Logger;

/**
 * The log of a category, which makes the sinks of the category for the clients.
 */
public class SocketFactory extends Logger {
    private final String category;

    protected SocketFactory(String category) {
        super(category);
        this.category = category;
    }

    /**
     * @return a sink of this category about the same client as the given sink
     */
    public ResponseSink create(ResponseSink like) {
        return new ResponseSink(category, like.getContext());
    }

    protected String getCategory() {
        return category;
    }
}
