package com.soldanor.subscription2;

/**
 * A request that subscribes a session to items.
 */
public interface SubscriptionRequest {

    /**
     * @return the names of the items asked for
     */
    String[] getItems();
}
