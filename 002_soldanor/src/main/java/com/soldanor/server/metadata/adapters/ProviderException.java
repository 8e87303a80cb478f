package com.soldanor.server.metadata.adapters;

/**
 * A Metadata Adapter whose methods cannot be bound to the server's interface.
 */
public class ProviderException extends Exception {

    public ProviderException(String message) {
        super(message);
    }
}
