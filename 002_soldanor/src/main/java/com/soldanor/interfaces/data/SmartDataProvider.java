package com.soldanor.interfaces.data;

/**
 * A Data Adapter subscribed with a handle of the server's, by which it names the Item in every
 * event it sends to the ItemEventListener.
 */
public interface SmartDataProvider extends DataProvider {

    void subscribe(String itemName, Object itemHandle, boolean needsIterator) throws SubscriptionException, FailureException;
}
