package com.soldanor.session;

import com.soldanor.dispatch.ItemManager;

/**
 * A shared subscription in the registry of the {@link SubscriptionManager}: its items, how many
 * sessions hold it (-1 while it is being released), and its ticks.
 */
class SubscriptionEntry {

    final ItemManager item;
    final ItemManager handle;
    int refCount;
    int generation;
    long tickCount;
    long lastTick;

    SubscriptionEntry(ItemManager item) {
        this.item = item;
        this.handle = item;
    }
}
