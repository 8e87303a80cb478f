/*
 * Sends client library or feature details for a fixed payload to the listener obtained from a
 * LogDataProvider.
 */
package com.soldanor.logging;

public class MessageForwarder {
    final LogDataProvider context;
    private Object payload;

    public MessageForwarder(LogDataProvider context, Object payload) {
        this.context = context;
        this.payload = payload;
    }

    public void flush() {
        // The listener is looked up from the context on each call rather than stored.
        ServerInfoPublisher.sendClientLibDetails(LogDataProvider.getListener(context), payload);
    }

    public void forward(String first, String second, String third) {
        // The three strings are passed through unchanged and in order, together with the payload.
        ServerInfoPublisher.sendFeatureDetails(LogDataProvider.getListener(context), payload, first, second, third);
    }
}
