package com.soldanor.builtin;

import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.metadata.MetadataProvider;

/**
 * The adapters built into the server, attached to every Adapter Set when enabled. This server has
 * none: they are not enabled, and asking for one fails.
 */
public class BuiltinAdapters {

    public static boolean isEnabled() {
        return false;
    }

    public static MetadataProvider createMetadataProvider() throws BuiltinAdapterException {
        throw new BuiltinAdapterException("No built-in Metadata Adapter in this server");
    }

    public static DataProvider createDataProvider() throws BuiltinAdapterException {
        throw new BuiltinAdapterException("No built-in Data Adapter in this server");
    }
}
