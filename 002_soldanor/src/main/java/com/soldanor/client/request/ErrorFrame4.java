package com.soldanor.client.request;

public class ErrorFrame4<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception> extends ErrorFrame3<E1, E2, E3> {
    final RetryEngine owner4;

    public ErrorFrame4(RetryEngine p) {
        super(p);
        this.owner4 = p;
    }

    /**
     * Reports a fourth-type error through the same counter as every other step.
     */
    public void reportFourthError(E4 err) {
        RetryEngine engine = this.owner4;
        Counter counter = this.pending;
        RetryEngine.failWith(engine, counter, err, null);
    }
}
