package com.soldanor.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link Counter}s by name, whose pending counts {@link FlushCountersTask} adds to their totals.
 * Access holds the lock of the map.
 */
final class CounterRegistry {
    private static final Map counters = new HashMap();

    private CounterRegistry() {
    }

    static Map counters() {
        return counters;
    }
}
