package com.soldanor.core.subscription;

/**
 * A subscribed table as its buffers see it: its fields, the size of its buffer and the state of
 * its snapshot.
 */
public class SubscriptionTable {

    /** Where the table's flow stands. */
    public static final class State {
        private final long baseSequence;
        private final boolean snapshotRequested;

        public State(long baseSequence, boolean snapshotRequested) {
            this.baseSequence = baseSequence;
            this.snapshotRequested = snapshotRequested;
        }

        public long getBaseSequence() {
            return baseSequence;
        }

        public boolean isSnapshotRequested() {
            return snapshotRequested;
        }
    }

    private final String[] fields;
    private final int bufferSize;
    private final State state;

    public SubscriptionTable(String[] fields, int bufferSize, State state) {
        this.fields = fields;
        this.bufferSize = bufferSize;
        this.state = state;
    }

    /** The field names of the table's item. */
    public String[] getItem() {
        return fields;
    }

    /** How many updates the table's buffer keeps; 0 for no limit. */
    public int getBufferSize() {
        return bufferSize;
    }

    public State getState() {
        return state;
    }
}
