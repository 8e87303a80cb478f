package com.soldanor.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.soldanor.server.items.ItemBinding;
import com.soldanor.server.items.ItemSubscription;

/**
 * The items of a session, each with its subscription in the session registry, and the item being
 * delivered; it tells the session's listener and sink what happens to them.
 */
public final class ItemTracker {

    private final SessionRegistry registry;
    private final Map<Item, ItemSubscription> items = new LinkedHashMap<>();
    private SessionItemListener listener = new NoOpSessionItemListener();
    private final EventSink sink = new NoOpEventSink();
    private Item current;
    private final AtomicLong maxFrequency = new AtomicLong();

    ItemTracker(SessionRegistry registry) {
        this.registry = registry;
    }

    void setListener(SessionItemListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an item, active or queued until {@link #activateQueued()}.
     */
    void add(Item item, boolean active) {
        ItemSubscription subscription = new ItemSubscription(new ItemBinding(item), active, 0L);
        items.put(item, subscription);
        registry.register(subscription);
        if (items.size() == 1) {
            listener.onOpen();
        }
        sink.onCount(items.size());
    }

    void remove(Item item) {
        ItemSubscription subscription = items.remove(item);
        if (subscription == null) {
            return;
        }
        registry.unregister(subscription);
        if (items.isEmpty()) {
            listener.onClose();
        }
        sink.onCount(items.size());
    }

    /**
     * Sets the item being delivered; a delivered item is counted and passed to the listener.
     */
    void setCurrent(Item item, boolean replace) {
        current = item;
        if (item != null) {
            ItemSubscription subscription = items.get(item);
            if (subscription != null) {
                subscription.delivered();
            }
            listener.onData(item, replace);
        }
    }

    List<Item> getItems() {
        return new ArrayList<>(items.keySet());
    }

    void activateQueued() {
        for (ItemSubscription subscription : items.values()) {
            subscription.activate();
        }
    }

    /**
     * A call on the session's items failed.
     */
    void notifyFailure() {
        listener.onError();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * @return the most updates a second that a request allowed the session's items
     *         (i.w.MaxFrequencyAction), 0 if none
     */
    public AtomicLong getMaxFrequency() {
        return maxFrequency;
    }
}
