/*
 * Base for untyped operations whose steps a RetryEngine runs: run builds a plain Frame on that
 * engine, and the engine then calls tryStep once per index.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.Resource;

public abstract class ArgOperation extends TracedTask implements Operation {
    private final RetryEngine engine;

    public ArgOperation(int count) {
        this.engine = new RetryEngine(count, this);
    }

    public ArgOperation(int count, Resource d, String u) {
        super(d, u);
        this.engine = new RetryEngine(count, this);
    }

    @Override
    public final void run() {
        this.engine.start(new Frame(this.engine));
    }

    @Override
    public abstract boolean tryStep(int index, Frame frame);
}
