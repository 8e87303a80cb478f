package com.soldanor.buffer;

import com.soldanor.diff.Request;

/**
 * The pending request of one subscription in an {@link UpdateBuffer}: a new update replaces the
 * one still waiting, so its weight is one request.
 */
class UpdateItem {
    static final int SNAPSHOT = 5;
    static final int READY = 6;

    protected Request request;
    private long expiry;
    private boolean waiting;

    static UpdateItem create(boolean trackDiscards) {
        return trackDiscards ? new UpdateItem() : new CountedUpdateItem();
    }

    void addRequest(Request request) {
        this.request = request;
        this.waiting = !request.isSnapshot();
    }

    /**
     * Takes a later request in the place of the pending one.
     *
     * @return the number of requests the item held before, now replaced
     */
    int applyRequest(Request request) {
        this.request = request;
        return 1;
    }

    Request getRequest() {
        return request;
    }

    void drain() {
        request = null;
    }

    boolean isEmpty() {
        return request == null;
    }

    long getSequence() {
        return waiting || request == null ? 0L : request.getSequence();
    }

    boolean isInState(int state) {
        return !waiting && request != null && (state == SNAPSHOT ? request.isSnapshot() : state == READY);
    }

    boolean isReady() {
        return !waiting;
    }

    void markWaiting() {
        waiting = true;
    }

    boolean isPendingSnapshot() {
        return request != null && request.isSnapshot();
    }

    boolean isEvictable() {
        return !isPendingSnapshot();
    }

    boolean isDue(long minimumDueTime) {
        return request != null && request.sortKey() <= minimumDueTime;
    }

    void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    boolean expiredAt(long now) {
        return request == null && expiry > 0 && expiry <= now;
    }
}
