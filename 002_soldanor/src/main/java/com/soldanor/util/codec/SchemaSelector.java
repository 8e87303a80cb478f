package com.soldanor.util.codec;

import com.soldanor.metadata.DataSchema;

/**
 * Selects the data adapter whose fields a subscription's buffer writes.
 */
public class SchemaSelector {
    private final DataSchema schema;

    public SchemaSelector(DataSchema schema) {
        this.schema = schema;
    }

    public DataSchema getSchema() {
        return schema;
    }
}
