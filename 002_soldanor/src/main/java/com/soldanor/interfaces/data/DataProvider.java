package com.soldanor.interfaces.data;

import java.io.File;
import java.util.Map;

/**
 * A Data Adapter: the source of the Items' events, which it passes to the listener set by the
 * server.
 */
public interface DataProvider {

    void init(Map params, File configDir) throws DataProviderException;

    void setListener(ItemEventListener listener);

    void subscribe(String itemName, boolean needsIterator) throws SubscriptionException, FailureException;

    void unsubscribe(String itemName) throws SubscriptionException, FailureException;

    /**
     * Whether the server should wait for a snapshot of the Item before its updates.
     */
    boolean isSnapshotAvailable(String itemName) throws SubscriptionException;
}
