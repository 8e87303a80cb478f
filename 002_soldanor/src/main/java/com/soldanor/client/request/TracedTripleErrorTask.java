/*
 * Three-error dispatch task whose start runs its run body inside a TraceScope. complete, fail and
 * signalError each close the span before TripleErrorTask sees the outcome.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.TripleErrorTask;
import com.soldanor.reflect.Resource;

public abstract class TracedTripleErrorTask<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends TripleErrorTask<E1, E2, E3> implements Runnable {
    private final TraceScope tracer;

    public TracedTripleErrorTask() {
        this.tracer = new TraceScope();
    }

    /**
     * A null resource here behaves like the no-argument form: no span is opened and closing does
     * nothing.
     */
    public TracedTripleErrorTask(Resource d, String u) {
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
