package com.soldanor.core.metadata;

/**
 * The state of a data adapter: whether it has started and takes subscriptions.
 */
public class AdapterInfo {
    private volatile boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
