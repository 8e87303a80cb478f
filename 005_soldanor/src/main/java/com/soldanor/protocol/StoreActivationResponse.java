package com.soldanor.protocol;

import java.util.List;

/**
 * The answer to an activation of stored subscriptions: the subscriptions activated.
 */
public class StoreActivationResponse implements Response {

    public final List<String> subscriptionIds;

    public StoreActivationResponse(List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
    }
}
