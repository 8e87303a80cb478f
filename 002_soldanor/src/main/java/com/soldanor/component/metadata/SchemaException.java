package com.soldanor.component.metadata;

import com.soldanor.core.metadata.AdapterException;

/**
 * A data adapter (schema) is unknown to the delivery: a failure of the adapter's side.
 */
public class SchemaException extends AdapterException {

    private static final long serialVersionUID = 1L;

    public SchemaException(String message) {
        super(message);
    }
}
