/*
 * Plain dispatch Task that traces its run: start wraps run in a TraceScope, and complete, fail and
 * signalError each finish the open span before the Task base class handles the outcome.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.Task;
import com.soldanor.reflect.Resource;

public abstract class TracedTask extends Task implements Runnable {
    private final TraceScope tracer;

    public TracedTask() {
        this.tracer = new TraceScope();
    }

    public TracedTask(Resource d, String u) {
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
