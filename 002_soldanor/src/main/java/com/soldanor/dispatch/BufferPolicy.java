package com.soldanor.dispatch;

/**
 * How much an event buffer keeps of what it sent: strictly up to the retention settings, or up to
 * its own maximum size.
 */
public final class BufferPolicy {

    private final boolean strict;
    private final long maxSize;

    public BufferPolicy(boolean strict, long maxSize) {
        this.strict = strict;
        this.maxSize = maxSize;
    }

    public boolean isStrict() {
        return strict;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
