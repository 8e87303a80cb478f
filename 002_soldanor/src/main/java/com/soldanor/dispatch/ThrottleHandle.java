package com.soldanor.dispatch;

import com.soldanor.i.w.ThrottleHandleBase;
import com.soldanor.subscription2.SubscriptionRequest;

/**
 * How the updates of a session are held back: i.w.ThrottleHandleBase (with its settings, i.w.ThrottleSettings,
 * made from the request and the timeouts) under the names its users call.
 */
public class ThrottleHandle extends ThrottleHandleBase {

    public ThrottleHandle(SubscriptionRequest request, long subscriptionTimeout, long udpTimeout, long nopTimeout,
            long systemDelay, boolean unbuffered) {
        super(request, subscriptionTimeout, udpTimeout, nopTimeout, systemDelay, unbuffered);
    }

    /**
     * @return whether the session's timeout is a limit (ThrottleHandleBase.hasTimeout)
     */
    public boolean isSet() {
        return hasTimeout();
    }

    /**
     * @return the session's timeout (ThrottleHandleBase.getTimeout)
     */
    public long getValue() {
        return getTimeout();
    }

    /**
     * @return whether the updates go in batches: ThrottleSettings' "paused" branch, without a length bound
     * (not ThrottleHandleBase.isContinuous)
     */
    public boolean isPaused() {
        return !isContinuous();
    }
}
