/*
 * Keeps ActivityCounter.ACTIVE in step with session items: opening adds one, closing removes one,
 * data without an ack removes one, and errors leave the counter unchanged.
 */
package com.soldanor.client.protocol;

import com.soldanor.component.monitor.counters.ActivityCounter;
import com.soldanor.dispatch.Item;
import com.soldanor.dispatch.SessionItemListener;

final class FlowControlListener implements SessionItemListener {
    @Override
    public void onOpen() {
        ActivityCounter.ACTIVE.increment(1);
    }

    @Override
    public void onData(Item item, boolean ack) {
        // Acknowledged data leaves the counter as it is.
        if (!ack) {
            ActivityCounter.ACTIVE.decrement(1);
        }
    }

    @Override
    public void onError() {
        //do nothing
    }

    @Override
    public void onClose() {
        ActivityCounter.ACTIVE.decrement(1);
    }
}
