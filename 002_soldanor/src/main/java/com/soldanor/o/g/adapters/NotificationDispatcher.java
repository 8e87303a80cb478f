package com.soldanor.o.g.adapters;

import com.soldanor.init.InitException;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.metadata.DataSchema;

import java.io.File;
import java.util.HashMap;

/**
 * The server's side of a Data Adapter: it creates and initialises the adapter from its
 * configuration and, when the Adapter Set starts, hands it the listener of the update flow.
 */
public class NotificationDispatcher implements AdapterRegistry.Entry {

    private final AbstractAdapterLoader loader;
    private final String name;
    private final ProviderDescriptor descriptor;
    private final File configDir;
    private final ClassLoader classLoader;
    private final ItemEventListener listener;
    private DataProvider provider;

    /**
     * An adapter that the loader created itself.
     */
    public NotificationDispatcher(AdapterSetLoader loader, DataProvider provider, String name, ItemEventListener listener) {
        this.loader = loader;
        this.name = name;
        this.provider = provider;
        this.listener = listener;
        this.descriptor = null;
        this.configDir = null;
        this.classLoader = null;
    }

    /**
     * A configured adapter, created and initialised with the registry's others; it gets the loader's
     * listener.
     */
    public NotificationDispatcher(AdapterSetLoader loader, ProviderDescriptor descriptor, DataSchema schema, File configDir,
            DirectoryWatcher adapterLoader, DirectoryWatcher notificationLoader, AdapterRegistry registry) {
        this.loader = loader;
        this.name = schema.toString();
        this.descriptor = descriptor;
        this.configDir = configDir;
        this.classLoader = adapterLoader;
        this.listener = null;
        registry.register(this);
    }

    public String describe() {
        return "Data Adapter " + name;
    }

    public void initialize() throws Exception {
        provider = (DataProvider) descriptor.newInstance(classLoader);
        provider.init(new HashMap<String, String>(descriptor.getParams()), configDir);
    }

    /**
     * Starts the adapter in the Adapter Set of the Metadata Adapter: from now on it sends its events
     * to the update flow.
     */
    public void dispatch(DataSchema schema, NotificationSink sink) throws InitException {
        if (provider == null) {
            throw new InitException("Data Adapter " + schema + " was not created");
        }
        provider.setListener(listener != null ? listener : loader.listener);
    }
}
