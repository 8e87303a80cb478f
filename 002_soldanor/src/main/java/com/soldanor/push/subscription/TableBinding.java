package com.soldanor.push.subscription;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.subscription.SubscriptionTable;

/**
 * The binding of items to a subscribed table: the table and the mode it is delivered in.
 */
public interface TableBinding {

    SubscriptionTable getSubscription();

    Mode getMode();
}
