/*
 * Keeps one shared AdapterInfo per data adapter, created on first request, so every caller sees
 * the same ready flag.
 */
package com.soldanor.core.metadata;

import com.soldanor.metadata.DataSchema;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of each data adapter of the server.
 */
public final class MetadataRegistry {
    private static final MetadataRegistry instance = new MetadataRegistry();

    private final ConcurrentHashMap<DataSchema, AdapterInfo> adapters = new ConcurrentHashMap<>();

    public static MetadataRegistry getInstance() {
        return instance;
    }

    public AdapterInfo getAdapterInfo(DataSchema schema) {
        // computeIfAbsent is atomic, so concurrent first calls for one schema get the same
        // AdapterInfo.
        return adapters.computeIfAbsent(schema, s -> new AdapterInfo());
    }
}
