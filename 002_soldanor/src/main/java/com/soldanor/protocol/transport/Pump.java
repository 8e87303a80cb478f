package com.soldanor.protocol.transport;

import com.soldanor.protocol.api.EventListener;
import com.soldanor.protocol.api.SessionHandler;

/**
 * Hands every event of a session to one sender, until stopped.
 */
public class Pump implements SessionHandler {

    private final BaseSender sender;
    /** The least time between two sends of a session's messages, in milliseconds. */
    protected final int messageSendInterval;
    private volatile boolean stopped;

    public Pump(BaseSender sender, int messageSendInterval) {
        this.sender = sender;
        this.messageSendInterval = messageSendInterval;
    }

    @Override
    public EventListener listenerFor(int ix) {
        return sender;
    }

    @Override
    public void stop() {
        stopped = true;
        sender.close();
    }

    @Override
    public boolean isIdle() {
        return stopped || !sender.isBusy();
    }
}
