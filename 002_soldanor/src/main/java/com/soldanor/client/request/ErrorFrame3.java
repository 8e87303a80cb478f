package com.soldanor.client.request;

public class ErrorFrame3<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends FailableOperation<E1, E2> {
    final RetryEngine owner3;

    public ErrorFrame3(RetryEngine p) {
        super(p);
        this.owner3 = p;
    }

    /**
     * Reports a third-type error through the same counter as every other step.
     */
    public void reportThirdError(E3 err) {
        RetryEngine engine = this.owner3;
        Counter counter = this.pending;
        RetryEngine.failWith(engine, counter, err, null);
    }
}
