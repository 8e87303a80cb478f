/*
 * Holds a session's item subscriptions in insertion order, counts them as active or queued, finds
 * those matching an item key's name and schema, and copies them out as an array.
 */
package com.soldanor.dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.soldanor.dispatch.Item.Info;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.server.items.ItemSubscription;

/**
 * The item subscriptions of a session registry; its owner's lock guards it.
 */
final class ItemSubscriptionTable {

    private final List<ItemSubscription> entries = new ArrayList<>();

    void add(ItemSubscription subscription) {
        entries.add(subscription);
    }

    void remove(ItemSubscription subscription) {
        // Removes only the first equal entry, so a subscription added twice still stays once.
        entries.remove(subscription);
    }

    int countActive() {
        int n = 0;
        for (ItemSubscription entry : entries) {
            if (entry.isActive()) {
                n++;
            }
        }
        return n;
    }

    int countQueued() {
        // Every entry that is not active counts as queued: five entries with three active give
        // two.
        return entries.size() - countActive();
    }

    /**
     * @return the subscriptions of the item of the key's name and data adapter
     */
    List<ItemSubscription> lookup(ItemKey key) {
        List<ItemSubscription> found = new ArrayList<>();
        for (ItemSubscription entry : entries) {
            Info info = entry.binding.getItem().getInfo();
            // key.name must not be null; schemas match with Objects.equals, so two null schemas
            // match.
            if (key.name.equals(info.name) && Objects.equals(key.schema, info.schema)) {
                found.add(entry);
            }
        }
        return found;
    }

    ItemSubscription[] snapshot() {
        return entries.toArray(new ItemSubscription[0]);
    }
}
