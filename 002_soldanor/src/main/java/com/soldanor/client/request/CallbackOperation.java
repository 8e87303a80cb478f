/*
 * Operation with four checked error types whose steps a RetryEngine runs: run starts the engine
 * with a JobFrame, and each tryStep call from the engine is handed on to attemptStep with that
 * frame.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.Resource;

public abstract class CallbackOperation<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception> extends AbstractRunnableTask<E1, E2, E3, E4> implements Operation {
    private final RetryEngine engine;

    public CallbackOperation(int count) {
        this.engine = new RetryEngine(count, this);
    }

    public CallbackOperation(int count, Resource d, String u) {
        super(d, u);
        this.engine = new RetryEngine(count, this);
    }

    @Override
    public final void run() {
        this.engine.start(new JobFrame(this));
    }

    @Override
    public final boolean tryStep(int i, Frame p) throws E1, E2, E3, E4 {
        return this.attemptStep(i, (JobFrame)p);
    }

    public abstract boolean attemptStep(int index, JobFrame frame) throws E1, E2, E3, E4;

    static RetryEngine engineOf(CallbackOperation q) {
        return q.engine;
    }
}
