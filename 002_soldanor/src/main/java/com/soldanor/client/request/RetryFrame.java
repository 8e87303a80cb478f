package com.soldanor.client.request;

/**
 * Frame bound to a TypedOperation's engine, so its reports reach that run's counter.
 */
public class RetryFrame extends ErrorFrame3 {
    final TypedOperation operation;

    public RetryFrame(TypedOperation p) {
        super(TypedOperation.engineOf(p));
        this.operation = p;
    }
}
