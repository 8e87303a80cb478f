package com.soldanor.dispatch;

import com.soldanor.i.w.d;
import com.soldanor.subscription2.SubscriptionRequest;

/**
 * How the updates of a session are held back: i.w.d (with its settings, i.w.c, made from the request and
 * the timeouts) under the names its users call.
 */
public class ThrottleHandle extends d {

    public ThrottleHandle(SubscriptionRequest request, long subscriptionTimeout, long udpTimeout, long nopTimeout,
            long systemDelay, boolean unbuffered) {
        super(request, subscriptionTimeout, udpTimeout, nopTimeout, systemDelay, unbuffered);
    }

    /**
     * @return whether the session's timeout is a limit (d.C)
     */
    public boolean isSet() {
        return C();
    }

    /**
     * @return the session's timeout (d.e)
     */
    public long getValue() {
        return e();
    }

    /**
     * @return whether the updates go in batches: c's "paused" branch, without a length bound (not d.r)
     */
    public boolean isPaused() {
        return !r();
    }
}
