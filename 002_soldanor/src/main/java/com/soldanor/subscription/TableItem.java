package com.soldanor.subscription;

import com.soldanor.metadata.DataSchema;
import com.soldanor.reflect.RequestException;

/**
 * An item of a subscribed table: its name and data adapter, whether it has a snapshot, and the
 * limits of its updates.
 */
public class TableItem {

    /** An item's name in its data adapter. */
    public static final class Descriptor {
        public final String name;
        public final DataSchema schema;

        Descriptor(String name, DataSchema schema) {
            this.name = name;
            this.schema = schema;
        }
    }

    /** The statistics of an item at its position in the table. */
    public static final class Stats {
        private final int position;
        private final StatsCounters counters = new StatsCounters();

        Stats(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public StatsCounters getCounters() {
            return counters;
        }
    }

    private final Descriptor descriptor;
    private final boolean snapshot;
    private final SubscriptionTable table;
    private int sizeLimit;
    private int minPeriod;

    public TableItem(String name, DataSchema schema, boolean snapshot, SubscriptionTable table) {
        this.descriptor = new Descriptor(name, schema);
        this.snapshot = snapshot;
        this.table = table;
    }

    /** A copy of the item for another table. */
    public TableItem(TableItem other, SubscriptionTable table) {
        this.descriptor = other.descriptor;
        this.snapshot = other.snapshot;
        this.table = table;
        this.sizeLimit = other.sizeLimit;
        this.minPeriod = other.minPeriod;
    }

    /** A copy of the item under another name. */
    public TableItem(TableItem other, String name) {
        this.descriptor = new Descriptor(name, other.descriptor.schema);
        this.snapshot = other.snapshot;
        this.table = other.table;
        this.sizeLimit = other.sizeLimit;
        this.minPeriod = other.minPeriod;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    public boolean hasSnapshot() {
        return snapshot;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setMinPeriod(int minPeriod) {
        this.minPeriod = minPeriod;
    }

    public int getMinPeriod() {
        return minPeriod;
    }

    /**
     * Takes the limits of the same item of an updated table; the item must be the same.
     */
    public void updateFrom(TableItem other) throws RequestException {
        if (!descriptor.name.equals(other.descriptor.name) || snapshot != other.snapshot) {
            throw new RequestException("Item " + other.descriptor.name + " differs from " + descriptor.name, true);
        }
        this.sizeLimit = other.sizeLimit;
        this.minPeriod = other.minPeriod;
    }

    public Stats createStatistics(int position) {
        return new Stats(position);
    }
}
