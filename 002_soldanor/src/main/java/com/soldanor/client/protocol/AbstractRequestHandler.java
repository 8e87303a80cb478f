package com.soldanor.client.protocol;

/**
 * Handles the requests of clients with the given options.
 */
public class AbstractRequestHandler {

    final ClientOptions options;

    private AbstractRequestHandler(ClientOptions options) {
        this.options = options;
    }

    static AbstractRequestHandler create(Class<AbstractRequestHandler> type, ClientOptions options) {
        return new AbstractRequestHandler(options);
    }
}
