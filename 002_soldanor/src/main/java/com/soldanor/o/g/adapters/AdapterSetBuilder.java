/*
 * Holds an Adapter Set's name, the registry its adapters are queued in, and a MetadataSource that
 * the register and attach methods fill. The Metadata Adapter is set on the source, and each Data
 * Adapter or linked shared adapter is added to it. Both registry getters return the same registry,
 * so all of the set's adapters initialise in one registration order.
 */
package com.soldanor.o.g.adapters;

import com.soldanor.metadata.DataSchema;
import com.soldanor.metadata.NotificationTask;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.server.engine.MetadataSource;

/**
 * Builds an Adapter Set from its configuration: its Metadata Adapter, its Data Adapters and the
 * shared adapters it links.
 */
public class AdapterSetBuilder {

    private final String setName;
    private final AdapterRegistry registry;
    private final MetadataSource source;

    private AdapterSetBuilder(String setName, AdapterRegistry registry, MetadataSource source) {
        this.setName = setName;
        this.registry = registry;
        this.source = source;
    }

    public static AdapterSetBuilder create(String setName, AdapterRegistry registry, boolean remote) {
        // The source is always built with false as its first flag, and with the caller's remote
        // flag.
        return new AdapterSetBuilder(setName, registry, new MetadataSource(false, remote));
    }

    public String getSetName() {
        return setName;
    }

    public MetadataSource getMetadataSource() {
        return source;
    }

    public AdapterRegistry getMetadataRegistry() {
        return registry;
    }

    public AdapterRegistry getDataRegistry() {
        return registry;
    }

    public void registerMetadataAdapter(NotificationSink sink, ItemKey key) {
        source.setMetadataAdapter(sink, key);
    }

    public void registerDataAdapter(NotificationDispatcher dispatcher, DataSchema schema) {
        source.addDataAdapter(dispatcher, schema);
    }

    /**
     * Links a shared adapter under a name of this set.
     */
    public void attachAdapter(String name, NotificationTask task) {
        // The shared task's dispatcher is added with a schema built from this set's name and the
        // link name, just as a Data Adapter of the set is.
        source.addDataAdapter(task.dispatcher, DataSchema.forAdapterSet(setName, name));
    }
}
