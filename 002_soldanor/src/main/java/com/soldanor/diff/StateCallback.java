package com.soldanor.diff;

/**
 * What the delivery asks of an item's state.
 */
interface StateCallback {
    void apply(Request request, boolean total);

    boolean isQueueEmpty();

    boolean isBusy();

    boolean hasItems();
}
