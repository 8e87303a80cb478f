package com.soldanor.core.metadata;

/**
 * A metadata adapter failed while it was asked about a subscription.
 */
public class AdapterException extends SchemaException {

    private static final long serialVersionUID = 1L;

    public AdapterException(String message) {
        super(message);
    }

    public AdapterException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
