package com.soldanor.core.metadata;

import com.soldanor.metadata.DataSchema;
import com.soldanor.push.subscription.ItemKey;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The data adapters of each adapter set, by name.
 */
public final class SchemaRegistry {
    private static final SchemaRegistry instance = new SchemaRegistry();

    private final ConcurrentHashMap<ItemKey, ConcurrentHashMap<String, DataSchema>> schemas = new ConcurrentHashMap<>();

    public static SchemaRegistry getInstance() {
        return instance;
    }

    public void register(ItemKey adapterSet, String name, DataSchema schema) {
        schemas.computeIfAbsent(adapterSet, k -> new ConcurrentHashMap<>()).put(name, schema);
    }

    /**
     * The data adapter of the adapter set by its name, or null.
     */
    public DataSchema lookup(ItemKey adapterSet, String name) {
        ConcurrentHashMap<String, DataSchema> set = schemas.get(adapterSet);
        return set == null ? null : set.get(name);
    }

    /**
     * The data adapters of the adapter set.
     */
    public DataSchema[] findAll(ItemKey adapterSet) {
        ConcurrentHashMap<String, DataSchema> set = schemas.get(adapterSet);
        return set == null ? new DataSchema[0] : set.values().toArray(new DataSchema[0]);
    }
}
