package com.soldanor.subscription;

import com.soldanor.session.subscription.ClientSubscription;

/**
 * A subscription as the delivery reaches it through a session's handle.
 */
public interface Connection extends ClientSubscription {
}
