package com.soldanor.selector;

/**
 * Counters of a {@link SelectorLoop}.
 */
public class SelectorMonitor {
    /** A select returned with no key selected. */
    public volatile boolean emptySelect;
    /** The channels closed by the loop. */
    public volatile int closedCount;
}
