/*
 * Stepped task that runs a GuardedOperation's handler once per step and then replays the guarded
 * invocation. A throwing step closes the operation and forwards the exception through the
 * executor. Finishing the loop closes the operation and calls invokeGuarded with the captured
 * target, callbacks and arguments.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.reflect.threading.SteppedTask;

class RetryLoopTask extends SteppedTask {
    final AsyncExecutor executor;
    final InvocationTarget target;
    final Invokable first;
    final Invokable second;
    final Object[] args;
    final GuardedOperation operation;

    RetryLoopTask(GuardedOperation k, AsyncExecutor x, InvocationTarget indicator, Invokable ok, Invokable err, Object[] args) {
        this.operation = k;
        this.executor = x;
        this.target = indicator;
        this.first = ok;
        this.second = err;
        this.args = args;
    }

    @Override
    public boolean tryStep(int step) {
        try {
            GuardedOperation.getHandler(this.operation).perform(step);
            // Returns true after a step succeeds and false after one throws any Exception subtype.
            return true;
        } catch (Exception e) {
            this.operation.close();
            GuardedOperation.forwardFailure(this.operation, this.executor, e);
            return false;
        }
    }

    @Override
    public void finishLoop() {
        this.operation.close();
        GuardedOperation.invokeGuarded(this.operation, this.target, this.first, this.second, this.args, this.executor);
    }
}
