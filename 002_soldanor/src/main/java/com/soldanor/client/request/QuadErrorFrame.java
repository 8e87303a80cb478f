package com.soldanor.client.request;

public class QuadErrorFrame<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception> extends TripleErrorFrame<E1, E2, E3> {
    final RetryEngine owner4;

    public QuadErrorFrame(RetryEngine p) {
        super(p);
        this.owner4 = p;
    }

    /**
     * Reports a fourth-type error through the same counter as every other step.
     */
    public void reportFourthError(E4 err) {
        RetryEngine.failWith(this.owner4, this.pending, err, null);
    }
}
