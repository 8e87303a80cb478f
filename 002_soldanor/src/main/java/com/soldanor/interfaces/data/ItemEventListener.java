package com.soldanor.interfaces.data;

import java.util.Map;

/**
 * The server side handed to a Data Adapter through DataProvider.setListener. Each event names
 * its Item by the handle the server passed to SmartDataProvider.subscribe.
 */
public interface ItemEventListener {

    /**
     * An update of the Item, as field names to values (String or byte[]); isSnapshot tells
     * whether it is part of the Item's snapshot.
     */
    void smartUpdate(Object itemHandle, Map event, boolean isSnapshot);

    /**
     * The Item's snapshot is complete; the events that follow are real-time updates.
     */
    void smartEndOfSnapshot(Object itemHandle);

    /**
     * The Item's state so far is void, as if an empty snapshot had been sent.
     */
    void smartClearSnapshot(Object itemHandle);

    /**
     * For each field of the Item, the diff algorithms to try, in order.
     */
    void smartDeclareFieldDiffOrder(Object itemHandle, Map<String, DiffAlgorithm[]> algorithmsMap);

    /**
     * The Data Adapter can no longer serve its Items.
     */
    void failure(Throwable e);
}
