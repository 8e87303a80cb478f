/*
 * Frame that lets a step report a typed checked error, which ends the operation through fail
 * unless the operation has already closed.
 */
package com.soldanor.client.request;

public class ErrorFrame<E1 extends Exception> extends Frame {
    final RetryEngine engine;

    public ErrorFrame(RetryEngine p) {
        super(p);
        this.engine = p;
    }

    public void reportError(E1 err) {
        RetryEngine engine = this.engine;
        Counter counter = this.pending;
        RetryEngine.failWith(engine, counter, err, null);
    }
}
