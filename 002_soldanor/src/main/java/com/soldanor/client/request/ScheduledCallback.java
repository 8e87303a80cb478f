/*
 * Deferred task holding one pending invocation of a BaseOperation. When fired, it replays the
 * invocation through BaseOperation.invokeScheduled with the captured target, callbacks, arguments
 * and executor.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.reflect.threading.DeferredTask;

class ScheduledCallback extends DeferredTask {
    final InvocationTarget state;
    final Invokable first;
    final Invokable second;
    final Object[] args;
    final AsyncExecutor executor;
    final BaseOperation engine;

    ScheduledCallback(BaseOperation k, boolean strict, InvocationTarget z, Invokable ok, Invokable err, Object[] args, AsyncExecutor x) {
        super(strict);
        this.engine = k;
        this.state = z;
        this.first = ok;
        this.second = err;
        this.args = args;
        this.executor = x;
    }

    @Override
    public void fire() {
        // The operation is closed before the replay, in the same order DelayedTimerTask and
        // RetryLoopTask use.
        this.engine.close();
        BaseOperation.invokeScheduled(this.engine, this.state, this.first, this.second, this.args, this.executor);
    }
}
