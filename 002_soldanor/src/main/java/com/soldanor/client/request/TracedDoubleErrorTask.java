/*
 * Two-error dispatch task whose start runs this Runnable inside a TraceScope. Each terminal call
 * (complete, fail or signalError) finishes the span before the base class handles the outcome.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.DoubleErrorTask;
import com.soldanor.reflect.Resource;

public abstract class TracedDoubleErrorTask<E1 extends Exception, E2 extends Exception> extends DoubleErrorTask<E1, E2> implements Runnable {
    private final TraceScope tracer;

    /**
     * Without a resource and name no span is opened, so the terminal calls only delegate.
     */
    public TracedDoubleErrorTask() {
        this.tracer = new TraceScope();
    }

    public TracedDoubleErrorTask(Resource d, String u) {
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
    public void fail(Exception e) {
        TraceScope.closeSpan(this.tracer);
        super.fail(e);
    }

    @Override
    public void signalError(Throwable e) {
        TraceScope.closeSpan(this.tracer);
        super.signalError(e);
    }
}
