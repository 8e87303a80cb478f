package com.soldanor.subscription;

import com.soldanor.core.metadata.MetadataHandler;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * What a session's subscriptions are made in: its user, its metadata adapter, its adapter set and
 * the pool of its deliveries.
 */
public interface Context {
    String getUser();

    MetadataHandler getMetadataHandler();

    /** Whether the client may subscribe in RAW mode. */
    boolean supportsRawMode();

    /** The adapter set of the session. */
    ItemKey getItemKey();

    AbstractDispatchPool getDispatchPool();
}
