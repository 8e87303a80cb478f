package com.soldanor.server.items;

/**
 * A session's subscription of an item, as the item registry counts it: active or queued, how many
 * updates it delivered and when the last one went.
 */
public class ItemSubscription {

    public final ItemBinding binding;
    private final long frequency;
    private volatile boolean active;
    private volatile long timestamp;
    private volatile long count;

    /**
     * @param frequency the most updates a second it delivers, 0 for no limit
     */
    public ItemSubscription(ItemBinding binding, boolean active, long frequency) {
        this.binding = binding;
        this.active = active;
        this.frequency = frequency;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    /**
     * Counts an update delivered now.
     */
    public synchronized void delivered() {
        count++;
        timestamp = System.currentTimeMillis();
    }

    public long getFrequency() {
        return frequency;
    }

    /**
     * @return when the last update went, 0 before the first
     */
    public long getTimestamp() {
        return timestamp;
    }

    public long getCount() {
        return count;
    }
}
