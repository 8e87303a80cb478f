/*
 * Per-run context a RetryEngine gives to each step: it holds the engine and the shared pending
 * counter.
 */
package com.soldanor.client.request;

public class Frame {
    protected Counter pending;
    final RetryEngine owner;
    private static String token;

    static {
        // The token starts set; engine code branches on whether it is null.
        String t = getToken();
        if (t == null) {
            setToken("EdKpbb");
        }

    }

    public Frame(RetryEngine p) {
        this.owner = p;
    }

    protected void setPending(Counter pending) {
        this.pending = pending;
    }

    protected Counter getPending() {
        return this.pending;
    }

    /**
     * err is passed as a failure, not as an error, so the operation ends through signalError
     * rather than fail.
     */
    public void fail(Throwable err) {
        RetryEngine engine = this.owner;
        Counter counter = this.pending;
        RetryEngine.failWith(engine, counter, null, err);
    }

    /**
     * A step that returned false ends later through this call or fail.
     */
    public void complete() {
        RetryEngine engine = this.owner;
        Counter counter = this.pending;
        RetryEngine.failWith(engine, counter, null, null);
    }

    public static void setToken(String t) {
        token = t;
    }

    public static String getToken() {
        return token;
    }
}
