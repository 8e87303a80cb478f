package com.soldanor.buffer;

import com.soldanor.diff.Request;

import java.util.ArrayDeque;

/**
 * The snapshot requests of an item waiting to be written, the oldest first; past the size (when
 * positive) the oldest is dropped, unless dropping is off.
 */
final class SnapshotCache {
    private final ArrayDeque<Request> requests = new ArrayDeque<>();
    private final int size;
    private final boolean dropOldest;

    SnapshotCache(int size, boolean dropOldest) {
        this.size = size;
        this.dropOldest = dropOldest;
    }

    void add(Request request) {
        requests.add(request);
        if (dropOldest && size > 0 && requests.size() > size) {
            requests.poll();
        }
    }

    boolean isEmpty() {
        return requests.isEmpty();
    }

    Request peek() {
        return requests.peek();
    }

    Request poll() {
        return requests.poll();
    }
}
