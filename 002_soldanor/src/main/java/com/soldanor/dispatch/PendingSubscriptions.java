package com.soldanor.dispatch;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The subscriptions of a session whose items are not tracked yet.
 */
final class PendingSubscriptions {

    private final ItemTracker tracker;
    private final Queue<Subscription> queued = new ArrayDeque<>();

    PendingSubscriptions(ItemTracker tracker) {
        this.tracker = tracker;
    }

    void add(Subscription subscription) {
        queued.add(subscription);
    }

    /**
     * Hands the items of the queued subscriptions to the tracker, active, or queued when not started.
     *
     * @return whether any item was added
     */
    boolean flush(boolean start) {
        boolean added = false;
        Subscription subscription;
        while ((subscription = queued.poll()) != null) {
            Item.Group group = new Item.Group(subscription.getName());
            for (String name : subscription.getItems()) {
                tracker.add(new Item(group, name), start);
                added = true;
            }
        }
        return added;
    }

    /**
     * After a removal, starts the items that were queued.
     */
    void refresh() {
        tracker.activateQueued();
    }
}
