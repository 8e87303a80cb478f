/*
 * Declares what a subscription asks a session's metadata adapter about a data adapter's items. It
 * covers which items a group holds and which fields a schema names, then, per item, whether a
 * mode, filter or snapshot is allowed and what buffer size and frequency limit apply.
 */
package com.soldanor.core.metadata;

import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.subscription2.exceptions.RefusedException;

/**
 * A session's metadata adapter, as the subscriptions ask it about items of a data adapter.
 */
public interface MetadataHandler {
    String[] getItems(String user, String sessionId, String group, String dataAdapter)
            throws ItemsException, AdapterException;

    /**
     * The single-type import makes SchemaException here the interfaces package's class, not this
     * package's own SchemaException. A schema can also be refused with RefusedException.
     */
    String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
            throws ItemsException, SchemaException, RefusedException, AdapterException;

    boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode) throws AdapterException;

    boolean isFilterAllowed(String user, String item, String dataAdapter, String filter) throws AdapterException;

    boolean isSnapshotAvailable(String user, String item, String dataAdapter) throws AdapterException;

    int getSizeLimit(String user, String item, String dataAdapter) throws AdapterException;

    double getMaxFrequency(String user, String item, String dataAdapter) throws AdapterException;
}
