package com.soldanor.protocol.transport;

import com.soldanor.core.model.Notification;
import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.api.EventListener;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.subscription2.Subscription;

/**
 * Base of the listeners that send a session's messages to its client's connection as text.
 */
public abstract class BaseSender implements EventListener {

    protected final SessionConnection target;
    protected final TransportContext context;

    protected BaseSender(SessionConnection connection, TransportContext context) {
        this.target = connection;
        this.context = context;
    }

    /** Sends a text to the client. */
    public abstract void transmit(String text);

    @Override
    public void sendMessage(String messages) {
        transmit(messages);
    }

    @Override
    public void close() {
        target.getWriter().flush();
    }

    @Override
    public void subscribe(Subscription sub, String msg) {
        transmit(msg);
    }

    @Override
    public void resubscribe(String serverVersion, Subscription item, String values) {
        subscribe(item, values);
    }

    @Override
    public void acknowledge(String ack, boolean allowed) {
        if (allowed) {
            transmit(ack);
        }
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void bind(ClientInfo user, String sessionId) {
        // the connection already names its session
    }

    @Override
    public void handle(Notification m) {
        // notifications are not part of the text sent
    }
}
