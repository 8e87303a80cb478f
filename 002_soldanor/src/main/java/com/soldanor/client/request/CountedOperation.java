/*
 * Operation with two checked error types driven by a RetryEngine: run starts the engine with a
 * SimpleFrame, and each tryStep call from the engine is handed to attemptStep with that frame.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.Resource;

public abstract class CountedOperation<E1 extends Exception, E2 extends Exception> extends TracedDoubleErrorTask<E1, E2> implements Operation {
    private final RetryEngine engine;

    public CountedOperation(int count) {
        this.engine = new RetryEngine(count, this);
    }

    public CountedOperation(int count, Resource d, String u) {
        super(d, u);
        this.engine = new RetryEngine(count, this);
    }

    @Override
    public final void run() {
        this.engine.start(new SimpleFrame(this));
    }

    @Override
    public final boolean tryStep(int i, Frame p) throws E1, E2 {
        return this.attemptStep(i, (SimpleFrame)p);
    }

    public abstract boolean attemptStep(int index, SimpleFrame frame) throws E1, E2;

    static RetryEngine engineOf(CountedOperation q) {
        return q.engine;
    }
}
