package com.soldanor.server.engine;

import com.soldanor.init.InitException;
import com.soldanor.init.ProxyLogger;
import com.soldanor.metadata.DataSchema;
import com.soldanor.metadata.NotificationTask;
import com.soldanor.o.g.adapters.NotificationDispatcher;
import com.soldanor.o.g.adapters.NotificationSink;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.server.metadata.adapters.ProviderException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An Adapter Set as the server runs it: its Metadata Adapter and its Data Adapters by name. A passive
 * set is one of the server's own (the monitoring set), which alone does not make the server serve.
 */
public class MetadataSource {

    private final boolean passive;
    private final boolean remote;
    private final Map<String, NotificationDispatcher> dataAdapters = new LinkedHashMap<String, NotificationDispatcher>();
    private final Map<String, DataSchema> schemas = new LinkedHashMap<String, DataSchema>();
    private NotificationSink sink;
    private ItemKey key;

    public MetadataSource(boolean passive) {
        this(passive, false);
    }

    /**
     * @param remote whether the set's adapters wait for remote adapters
     */
    public MetadataSource(boolean passive, boolean remote) {
        this.passive = passive;
        this.remote = remote;
    }

    public void setMetadataAdapter(NotificationSink sink, ItemKey key) {
        this.sink = sink;
        this.key = key;
    }

    public void addDataAdapter(NotificationDispatcher dispatcher, DataSchema schema) {
        dataAdapters.put(schema.name, dispatcher);
        schemas.put(schema.name, schema);
    }

    public NotificationSink getMetadataAdapter() {
        return sink;
    }

    public String getName() {
        return key.name;
    }

    public boolean isPassive() {
        return passive;
    }

    public boolean containsAdapter(String name) {
        return dataAdapters.containsKey(name);
    }

    /**
     * Starts the Metadata Adapter, then each Data Adapter.
     */
    public void start(ProxyLogger logger) throws AdapterActivationException, AdapterStartupException {
        activate(sink, getName(), logger);
        for (Map.Entry<String, NotificationDispatcher> adapter : dataAdapters.entrySet()) {
            run(new NotificationTask(adapter.getValue(), sink, schemas.get(adapter.getKey())), logger);
        }
        logger.info("Adapter Set " + getName() + " started" + (remote ? ", its adapters waiting for their remote adapters" : ""));
    }

    /**
     * Starts an adapter that stands alone: its Metadata Adapter, then its Data Adapter.
     */
    public static void startAdapterSet(NotificationTask task, ProxyLogger logger) throws AdapterActivationException, AdapterStartupException {
        activate(task.sink, task.dispatcher.describe(), logger);
        run(task, logger);
    }

    private static void activate(NotificationSink sink, String name, ProxyLogger logger) throws AdapterActivationException {
        try {
            sink.start(logger);
        } catch (ProviderException | RuntimeException | LinkageError e) {
            throw new AdapterActivationException("Metadata Adapter of " + name + " not started: " + e, e);
        }
    }

    private static void run(NotificationTask task, ProxyLogger logger) throws AdapterStartupException {
        try {
            task.run();
        } catch (InitException | RuntimeException | LinkageError e) {
            throw new AdapterStartupException(task.dispatcher.describe() + " not started: " + e, e);
        }
        logger.debug(task.dispatcher.describe() + " started");
    }
}
