/*
 * Triple-error frame tied to a TypedOperation's engine and to that operation.
 */
package com.soldanor.client.request;

public class RetryFrame extends TripleErrorFrame {
    final TypedOperation operation;

    public RetryFrame(TypedOperation p) {
        super(TypedOperation.engineOf(p));
        this.operation = p;
    }
}
