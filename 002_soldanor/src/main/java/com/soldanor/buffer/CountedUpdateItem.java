package com.soldanor.buffer;

import com.soldanor.diff.Request;

import java.util.ArrayDeque;

/**
 * The pending requests of one subscription that keeps each of its updates: they are sent one by
 * one, and the buffer counts those it has to drop.
 */
class CountedUpdateItem extends UpdateItem {
    private final ArrayDeque<Request> queued = new ArrayDeque<>();

    @Override
    int applyRequest(Request request) {
        queued.add(request);
        return 0;
    }

    @Override
    void drain() {
        request = queued.poll();
    }

    /** The number of requests the item holds. */
    int weight() {
        return (request == null ? 0 : 1) + queued.size();
    }

    /**
     * Drops the queued requests behind the pending one.
     *
     * @return how many were dropped
     */
    int removableCount() {
        int count = queued.size();
        queued.clear();
        return count;
    }
}
