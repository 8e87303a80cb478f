/*
 * Declares the calls that carry a session's messages, subscriptions and acknowledgements to its
 * client; BaseSender sends most of them as text on the connection.
 */
package com.soldanor.protocol.api;

import com.soldanor.core.model.Notification;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.subscription2.Subscription;

/**
 * Takes a session's events towards its client.
 */
public interface EventListener {

    void sendMessage(String messages);

    void close();

    void subscribe(Subscription sub, String msg);

    void resubscribe(String serverVersion, Subscription item, String values);

    void acknowledge(String ack, boolean allowed);

    /**
     * Pump reports a session idle when this returns false.
     */
    boolean isBusy();

    boolean isReady();

    void bind(ClientInfo user, String sessionId);

    void handle(Notification m);
}
