/*
 * Event listener that discards everything. Every callback is a no-op, it reports neither busy nor
 * ready, and resubscribe routes to subscribe, so it also does nothing. TransportFactory hands out
 * one shared instance wherever no live sender should exist, both directly and through
 * DefaultSessionHandler.
 */
package com.soldanor.protocol.control;

import com.soldanor.core.model.Notification;
import com.soldanor.protocol.api.EventListener;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.subscription2.Subscription;

final class NullEventListener implements EventListener {

    @Override
    public void sendMessage(String messages) {
        // nothing to do
    }

    @Override
    public void close() {
        // nothing to do
    }

    @Override
    public void subscribe(Subscription sub, String msg) {
        // nothing to do
    }

    @Override
    public void resubscribe(String serverVersion, Subscription item, String values) {
        // Reuses subscribe with the item and values; the server version is not used.
        subscribe(item, values);
    }

    @Override
    public void acknowledge(String ack, boolean allowed) {
        // nothing to do
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isReady() {
        // Together with isBusy returning false, callers see an idle listener that never accepts
        // work.
        return false;
    }

    @Override
    public void bind(ClientInfo user, String sessionId) {
        // nothing to do
    }

    @Override
    public void handle(Notification m) {
        // nothing to do
    }

}
