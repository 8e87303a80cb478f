package com.soldanor.adapters.metadata;

import com.soldanor.interfaces.metadata.MetadataProviderAdapter;

/**
 * A Metadata Adapter that takes Item Groups and Field Schemas literally: the items of a group and
 * the fields of a schema are its names separated by spaces. Everything else is as in
 * {@link MetadataProviderAdapter}.
 */
public class LiteralBasedProvider extends MetadataProviderAdapter {

    public String[] getItems(String user, String sessionID, String group) {
        return split(group);
    }

    public String[] getSchema(String user, String sessionID, String group, String schema) {
        return split(schema);
    }

    private static String[] split(String names) {
        String trimmed = names.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
    }
}
