/*
 * Timer task that carries one postponed invocation of a DelayedTask; when run, it replays that
 * invocation through DelayedTask.invokeLater.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;

import java.util.TimerTask;

class DelayedTimerTask extends TimerTask {
    final InvocationTarget target;
    final Invokable first;
    final Invokable second;
    final Object[] args;
    final AsyncExecutor executor;
    final DelayedTask owner;

    DelayedTimerTask(DelayedTask k, InvocationTarget indicator, Invokable ok, Invokable err, Object[] args, AsyncExecutor x) {
        this.owner = k;
        this.target = indicator;
        this.first = ok;
        this.second = err;
        this.args = args;
        this.executor = x;
    }

    @Override
    public void run() {
        // The owner is closed before the replay, and the executor captured at scheduling is handed
        // on as the callback context.
        this.owner.close();
        DelayedTask.invokeLater(this.owner, this.target, this.first, this.second, this.args, this.executor);
    }
}
