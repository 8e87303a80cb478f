/*
 * Single-error dispatch task whose start runs its own run body inside a TraceScope. complete, fail
 * and signalError each close that scope's span before delegating to SingleErrorTask.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.SingleErrorTask;
import com.soldanor.reflect.Resource;

public abstract class TracedSingleErrorTask<E1 extends Exception> extends SingleErrorTask<E1> implements Runnable {
    private final TraceScope tracer;

    /**
     * The no-argument form builds a scope without a resource, so no span is opened.
     */
    public TracedSingleErrorTask() {
        this.tracer = new TraceScope();
    }

    public TracedSingleErrorTask(Resource d, String u) {
        this.tracer = new TraceScope(d, u);
    }

    @Override
    protected final void start() {
        this.tracer.runTraced(this);
    }

    @Override
    public void complete() {
        TraceScope.closeSpan(this.tracer);
        super.complete();
    }

    @Override
    public void fail(Exception err) {
        TraceScope.closeSpan(this.tracer);
        super.fail(err);
    }

    @Override
    public void signalError(Throwable err) {
        TraceScope.closeSpan(this.tracer);
        super.signalError(err);
    }
}
