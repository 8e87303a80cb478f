package com.soldanor.dispatch;

import com.soldanor.subscription2.SubscriptionRequest;

/**
 * How the updates of a session are held back: its request and timeouts, whether they are paused, and
 * the time at which the session joined its stream.
 */
public class ThrottleHandle {

    private final SubscriptionRequest request;
    private final long subscriptionTimeout;
    private final long udpTimeout;
    private final long nopTimeout;
    private final long systemDelay;
    private final boolean unbuffered;
    private final long joined = System.nanoTime();
    private volatile boolean paused;

    public ThrottleHandle(SubscriptionRequest request, long subscriptionTimeout, long udpTimeout, long nopTimeout,
            long systemDelay, boolean unbuffered) {
        this.request = request;
        this.subscriptionTimeout = subscriptionTimeout;
        this.udpTimeout = udpTimeout;
        this.nopTimeout = nopTimeout;
        this.systemDelay = systemDelay;
        this.unbuffered = unbuffered;
    }

    /**
     * @return whether the time the session joined is known
     */
    public boolean isSet() {
        return true;
    }

    /**
     * @return the time the session joined, in the clock's unit
     */
    public long getValue() {
        return joined;
    }

    public boolean isPaused() {
        return paused;
    }
}
