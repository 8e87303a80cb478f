/*
 * A timer task that, once it fires, disposes of the item manager it was given and then records a
 * "disposed" event under its subscription key.
 */
package com.soldanor.session;

import com.soldanor.dispatch.ItemManager;

import java.util.TimerTask;

/**
 * Disposes of a shared subscription once its delay has passed.
 */
class DelayedDisposeTask extends TimerTask {

    final SubscriptionManager manager;
    final ItemManager items;
    final String subKey;

    DelayedDisposeTask(SubscriptionManager manager, ItemManager items, String subKey) {
        this.manager = manager;
        this.items = items;
        this.subKey = subKey;
    }

    @Override
    public void run() {
        // Disposal runs first, so the traced event follows a dispose that has already happened.
        items.dispose();
        SubscriptionManager.traceEvent(subKey, "disposed");
    }
}
