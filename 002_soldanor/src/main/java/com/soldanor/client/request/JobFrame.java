/*
 * Quad-error frame tied to a CallbackOperation's engine and to that operation.
 */
package com.soldanor.client.request;

public class JobFrame extends QuadErrorFrame {
    final CallbackOperation job;

    public JobFrame(CallbackOperation p) {
        super(CallbackOperation.engineOf(p));
        this.job = p;
    }
}
