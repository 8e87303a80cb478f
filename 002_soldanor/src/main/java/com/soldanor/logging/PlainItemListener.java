package com.soldanor.logging;

/**
 * The subscription of the client-library details item, kept by the component context while the
 * item is subscribed.
 */
public class PlainItemListener {
    final LogDataProvider context;
    private final Object payload;

    public PlainItemListener(LogDataProvider context, Object payload) {
        this.context = context;
        this.payload = payload;
    }
}
