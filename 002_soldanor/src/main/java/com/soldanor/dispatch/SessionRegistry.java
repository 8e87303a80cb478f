/*
 * Keeps a session's item subscriptions in a table that is changed only while holding one private
 * lock, and builds the item registry with this registry and that same lock.
 */
package com.soldanor.dispatch;

import com.soldanor.server.items.ItemSubscription;
import com.soldanor.subscription.Context;

/**
 * The item subscriptions of a session, in the context its subscriptions are made in; the item
 * registry reads them.
 */
public class SessionRegistry {

    private final Context context;
    private final Object lock = new Object();
    private final ItemSubscriptionTable table = new ItemSubscriptionTable();
    /**
     * Must follow lock, because field initializers run in textual order and declaring this first
     * would hand the item registry a null lock.
     */
    private final ItemRegistry items = new ItemRegistry(this, lock);

    public SessionRegistry(Context context) {
        this.context = context;
    }

    public ItemRegistry getItems() {
        return items;
    }

    void register(ItemSubscription subscription) {
        synchronized (lock) {
            table.add(subscription);
        }
    }

    void unregister(ItemSubscription subscription) {
        synchronized (lock) {
            table.remove(subscription);
        }
    }

    /**
     * Hands out the table without locking, so use it only while holding the registry's lock.
     */
    static ItemSubscriptionTable getTable(SessionRegistry registry) {
        return registry.table;
    }

    static Context getContext(SessionRegistry registry) {
        return registry.context;
    }
}
