package com.soldanor.component.metadata;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;
import com.soldanor.metadata.DataSchema;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The component that knows the server's data adapters (schemas); those waiting for it learn them.
 */
public class SchemaEvent extends ComponentBase {
    private final List<DataSchema> schemas = new CopyOnWriteArrayList<>();

    public SchemaEvent() throws ComponentException {
        super("com.soldanor.schemas");
    }

    public void add(DataSchema schema) {
        schemas.add(schema);
    }

    public List<DataSchema> getSchemas() {
        return schemas;
    }
}
