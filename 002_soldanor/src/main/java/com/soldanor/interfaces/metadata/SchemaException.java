package com.soldanor.interfaces.metadata;

/**
 * Refusal of a Field Schema: it cannot be resolved into fields.
 */
public class SchemaException extends Exception {

    public SchemaException(String msg) {
        super(msg);
    }
}
