package com.soldanor.adapter.metadata;

/**
 * Failure of the Metadata Adapter (or its absence) on a request of the server.
 */
public class MetadataFailureException extends Exception {

    public MetadataFailureException(String message) {
        super(message);
    }

    public MetadataFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
