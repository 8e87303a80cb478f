package com.soldanor.adapter.metadata;

import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.SchemaException;

/**
 * The server's access to the Metadata Adapter of a session.
 */
public interface MetadataHandler {

    /**
     * @return the field names of the schema in the item group, as the Metadata Adapter resolves them
     */
    String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
            throws MetadataFailureException, ItemsException, SchemaException;
}
