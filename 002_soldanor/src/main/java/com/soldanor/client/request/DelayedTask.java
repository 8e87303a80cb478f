/*
 * Subscription task that holds an invocation until a deadline. invokeImpl schedules a
 * DelayedTimerTask for the time left, and that task later closes this task and re-enters runWith
 * with the captured target, callbacks, arguments and executor.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.CallbackContext;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.Resource;
import com.soldanor.threading.Scheduler;

public class DelayedTask extends AbstractSubscriptionTask {
    private final Scheduler scheduler;
    /**
     * Compared with the current wall-clock time, so it acts as an absolute deadline in epoch
     * milliseconds.
     */
    private final long delayMillis;

    public DelayedTask(Scheduler timer, long delay) {
        this.scheduler = timer;
        this.delayMillis = delay;
    }

    public DelayedTask(Scheduler timer, long delay, Resource d, String u) {
        super(d, u);
        this.scheduler = timer;
        this.delayMillis = delay;
    }

    @Override
    protected Outcome invokeImpl(InvocationTarget z, Invokable ok, Invokable err, Object[] args, AsyncExecutor x) {
        long current = System.currentTimeMillis();
        // A deadline already reached returns null without scheduling. Otherwise, for example with
        // deadline 10500 at time 10000, the timer task is scheduled 500 later.
        if (this.delayMillis <= current) {
            return null;
        } else {
            this.acquire();
            boolean released = false;

            try {
                this.scheduler.schedule(new DelayedTimerTask(this, z, ok, err, args, x), this.delayMillis - current);
                // release gets true only if schedule returned normally.
                released = true;
            } finally {
                this.release(released);
            }

            return this.defaultOutcome();
        }
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    static void invokeLater(DelayedTask self, InvocationTarget z, Invokable ok, Invokable err, Object[] args, CallbackContext x) {
        self.runWith(z, ok, err, args, x);
    }
}
