package com.soldanor.client.request;

public class TripleErrorFrame<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends FailableOperation<E1, E2> {
    final RetryEngine owner3;

    public TripleErrorFrame(RetryEngine p) {
        super(p);
        this.owner3 = p;
    }

    /**
     * Reports a third-type error through the same counter as every other step.
     */
    public void reportThirdError(E3 err) {
        RetryEngine.failWith(this.owner3, this.pending, err, null);
    }
}
