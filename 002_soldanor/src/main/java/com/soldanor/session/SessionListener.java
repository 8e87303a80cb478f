/*
 * A session item listener built with the subscription manager; all four of its callbacks have
 * empty bodies, so the open, close, data and error events it receives change nothing.
 */
package com.soldanor.session;

import com.soldanor.dispatch.Item;
import com.soldanor.dispatch.SessionItemListener;

/**
 * The listener of the session events that the {@link SubscriptionManager} registers.
 */
class SessionListener implements SessionItemListener {

    final SubscriptionManager manager;

    SessionListener(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onData(Item item, boolean ack) {
    }

    @Override
    public void onError() {
    }
}
