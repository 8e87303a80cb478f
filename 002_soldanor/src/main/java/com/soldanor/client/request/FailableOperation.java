package com.soldanor.client.request;

/**
 * Operation that may fail
 */
public class FailableOperation<E1 extends Exception, E2 extends Exception> extends ErrorFrame<E1> {

    final RetryEngine queue;

    public FailableOperation(RetryEngine queue) {
        super(queue);
        this.queue = queue;
    }

    /**
     * Fails this operation
     * 
     * @param t
     *            the failure to signal
     */
    public void fail(E2 t) {
        // The failure is routed through the engine with the inherited pending frame and a null
        // last argument.
        RetryEngine.failWith(queue, pending, t, null);
    }

}
