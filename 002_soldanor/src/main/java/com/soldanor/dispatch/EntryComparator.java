package com.soldanor.dispatch;

import java.util.Comparator;

import com.soldanor.server.items.ItemSubscription;

/**
 * Orders item subscriptions by item name (in the given order of names, or the natural one), and the
 * subscriptions of one name among themselves.
 */
final class EntryComparator implements Comparator<ItemSubscription> {

    private final Comparator<String> names;

    EntryComparator(Comparator<String> names) {
        this.names = names == null ? Comparator.naturalOrder() : names;
    }

    @Override
    public int compare(ItemSubscription a, ItemSubscription b) {
        int byName = names.compare(a.binding.getItem().getName(), b.binding.getItem().getName());
        return byName != 0 ? byName : Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
    }
}
