/*
 * Carries a session's bind connection, subscription, rebinding flag and logger together to code of
 * this package.
 */
package com.soldanor.core.session;

import com.soldanor.core.subscription.Subscription;
import com.soldanor.request.BindConnection;
import com.soldanor.util.logging.RequestLogger;

/**
 * The request that binds a session, wrapped with its subscription.
 */
public class SubscriptionRequest {

    /**
     * The fields are package-private and final, so only classes of the session package read them,
     * and none changes after construction.
     */
    final BindConnection connection;
    final Subscription subscription;
    final boolean rebinding;
    final RequestLogger logger;

    public SubscriptionRequest(BindConnection connection, Subscription subscription, boolean rebinding,
            RequestLogger logger) {
        this.connection = connection;
        this.subscription = subscription;
        this.rebinding = rebinding;
        this.logger = logger;
    }
}
