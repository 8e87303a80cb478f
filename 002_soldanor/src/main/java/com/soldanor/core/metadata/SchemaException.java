package com.soldanor.core.metadata;

/**
 * A data adapter (schema) named by a request is unknown or cannot serve it.
 */
public class SchemaException extends Exception {

    private static final long serialVersionUID = 1L;

    public SchemaException(String message) {
        super(message);
    }
}
