package com.soldanor.session.subscription;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.subscription.Context;

/**
 * A session's subscription of an item: the item, the mode and the session it serves.
 */
public interface ClientSubscription {
    ItemSubscription getSubscription();

    Mode getMode();

    /** The session, whose context gives the dispatch pool of its deliveries. */
    Owner getSession();

    /** The session that holds a subscription. */
    interface Owner {
        Context getContext();
    }
}
