package com.soldanor.o.g.adapters;

import com.soldanor.init.ProxyLogger;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.metadata.MetadataProviderBinder;
import com.soldanor.metadata.SessionTerminator;
import com.soldanor.server.metadata.adapters.ProviderException;

import java.io.File;
import java.util.HashMap;

/**
 * The server's side of a Metadata Adapter: it creates and initialises the adapter from its
 * configuration, binds it to the MPN-extended interface and hands it the server's control listener.
 */
public class NotificationSink implements AdapterRegistry.Entry {

    private final String name;
    private final ProviderDescriptor descriptor;
    private final File configDir;
    private final ClassLoader classLoader;
    private MetadataProvider provider;
    private MetadataProviderBinder binder;

    /**
     * An adapter that the loader created itself (none for a set without one).
     */
    public NotificationSink(AdapterSetLoader loader, MetadataProvider provider, String name, boolean internal) {
        this.name = name;
        this.provider = provider;
        this.descriptor = null;
        this.configDir = null;
        this.classLoader = null;
    }

    /**
     * A configured adapter, created and initialised with the registry's others.
     */
    public NotificationSink(AdapterSetLoader loader, ProviderDescriptor descriptor, File configDir, DirectoryWatcher adapterLoader,
            DirectoryWatcher notificationLoader, AdapterRegistry registry) {
        this.name = descriptor.name;
        this.descriptor = descriptor;
        this.configDir = configDir;
        this.classLoader = adapterLoader;
        registry.register(this);
    }

    public String describe() {
        return "Metadata Adapter of " + descriptor;
    }

    public void initialize() throws Exception {
        provider = (MetadataProvider) descriptor.newInstance(classLoader);
        provider.init(new HashMap<String, String>(descriptor.getParams()), configDir);
    }

    /**
     * Binds the adapter and hands it the control listener; a set without an adapter has nothing to do.
     */
    public void start(ProxyLogger logger) throws ProviderException {
        if (provider == null) {
            return;
        }
        binder = new MetadataProviderBinder(provider, name, logger);
        provider.setListener(new SessionTerminator());
    }

    public MetadataProvider getProvider() {
        return provider;
    }
}
