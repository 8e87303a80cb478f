/*
 * Failable frame bound to a CountedOperation's engine and to that operation.
 */
package com.soldanor.client.request;

public class SimpleFrame extends FailableOperation {
    final CountedOperation operation;

    public SimpleFrame(CountedOperation p) {
        super(CountedOperation.engineOf(p));
        this.operation = p;
    }
}
