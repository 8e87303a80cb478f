package com.soldanor.session;

import com.soldanor.component.metadata.ActivationException;
import com.soldanor.dispatch.Item;

import java.util.TimerTask;

/**
 * Deactivates a released shared subscription once its delay has passed, unless a session has taken
 * it again since (its generation has changed).
 */
class DelayedUnsubscribeTask extends TimerTask {

    final SubscriptionManager manager;
    final String subKey;
    final int generation;
    final Item item;

    DelayedUnsubscribeTask(SubscriptionManager manager, String subKey, int generation, Item item) {
        this.manager = manager;
        this.subKey = subKey;
        this.generation = generation;
        this.item = item;
    }

    @Override
    public void run() {
        long late = System.currentTimeMillis() - scheduledExecutionTime();
        try {
            SubscriptionManager.runDeactivation(manager, subKey, generation, late, item);
        } catch (ActivationException e) {
            SubscriptionManager.getDebugLogger().debug("Deactivation of " + subKey + " failed", e);
        }
    }
}
