/*
 * Operation with three checked error types driven by a RetryEngine: run starts the engine with a
 * RetryFrame, and tryStep passes each indexed step to attemptStep with that frame.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.Resource;

public abstract class TypedOperation<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends TracedTripleErrorTask<E1, E2, E3> implements Operation {
    private final RetryEngine engine;

    public TypedOperation(int count) {
        this.engine = new RetryEngine(count, this);
    }

    public TypedOperation(int count, Resource d, String u) {
        super(d, u);
        this.engine = new RetryEngine(count, this);
    }

    @Override
    public final void run() {
        this.engine.start(new RetryFrame(this));
    }

    @Override
    public final boolean tryStep(int i, Frame p) throws E1, E2, E3 {
        return this.attemptStep(i, (RetryFrame)p);
    }

    public abstract boolean attemptStep(int index, RetryFrame frame) throws E1, E2, E3;

    /**
     * Lets RetryFrame reach the private engine when the frame is built in run.
     */
    static RetryEngine engineOf(TypedOperation q) {
        return q.engine;
    }
}
