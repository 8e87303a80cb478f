/*
 * Timer task that passes its scheduler's delay to a Completion's onTimeout.
 */
package com.soldanor.client.request;

import java.util.TimerTask;

class SafeTimerTask extends TimerTask {
    final Completion completion;
    final TimerScheduler scheduler;
    static final boolean assertionsDisabled = !ManagedTimedRequest.class.desiredAssertionStatus();

    SafeTimerTask(TimerScheduler t, Completion c) {
        this.scheduler = t;
        this.completion = c;
    }

    @Override
    public void run() {
        try {
            this.completion.onTimeout(this.scheduler.delay);
        } catch (RuntimeException | Error e) {
            // Caught throwables are dropped unless assertions are enabled for ManagedTimedRequest;
            // in that case an AssertionError is thrown without the original cause.
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
        }

    }
}
