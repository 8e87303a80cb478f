package com.soldanor.request;

import com.soldanor.core.subscription.Subscription;

import java.util.Map;

/**
 * The request that binds a session: its id, its subscription and the items asked for.
 */
public interface BindRequest {

    String getRequestId();

    Subscription getSubscription();

    Map<String, ?> getItemRequests();
}
