package com.soldanor.o.g.adapters;

import java.io.File;

/**
 * The Metadata Adapter of an Adapter Set to which the built-in adapter is attached.
 */
public class NotificationWithTable extends NotificationSink {

    public NotificationWithTable(AdapterSetLoader loader, ProviderDescriptor descriptor, File configDir, DirectoryWatcher adapterLoader,
            DirectoryWatcher notificationLoader, AdapterRegistry registry) {
        super(loader, descriptor, configDir, adapterLoader, notificationLoader, registry);
    }
}
