package com.soldanor.concurrent;

import java.util.concurrent.ConcurrentHashMap;

public class RefCountedMap<Key,Value> {
    private final ConcurrentHashMap<Key,CountedEntry> map;

    static final boolean checkAssertions = RefCountedMap.class.desiredAssertionStatus();

    public RefCountedMap() {
        this.map = new ConcurrentHashMap<Key,CountedEntry>();
    }

    public RefCountedMap(int initCap, float loadFactor, int concurr) {
        this.map = new ConcurrentHashMap<Key,CountedEntry>(initCap, loadFactor, concurr);
    }

    public Value acquire(Key key, Value defaultValue) {
        while (true) {
            CountedEntry counted = map.get(key);

            if (counted == null) {
                CountedEntry defCounted = new CountedEntry(this, defaultValue);
                counted = map.putIfAbsent(key, defCounted);
                if (counted == null) {
                    return defaultValue;
                }
            }

            // At this time, "counted" is non-null. Try incrementing the
            // reference count until success or decrement to zero (which
            // makes the current "counted" obsolete). In the latter case,
            // retry the outer loop.
            while (true) {
                int current = counted.refCount.get();

                // Verification
                if (checkAssertions) {
                    if (current < 0) {
                        throw new AssertionError();
                    }
                }

                // Empty mapping: restart
                if (current == 0) break;

                if (counted.refCount.compareAndSet(current, current + 1)) {

                    // Success
                    return (Value) counted.value;
                }
                // Otherwise, retry with fresh value
            }
        }
    }

    // Returns true if the key was released
    public boolean release(Key key) {
        CountedEntry counted = map.get(key);

        // Verification
        if (checkAssertions) {
            if (counted == null) {
                throw new AssertionError();
            }
        }

        int remaining = counted.refCount.decrementAndGet();

        // Verification
        if (checkAssertions) {
            if (remaining < 0) {
                throw new AssertionError();
            }
        }

        if (remaining == 0) {
            map.remove(key);
            return true;
        }
        return false;
    }

    private int size() {
        return map.size();
    }
}
