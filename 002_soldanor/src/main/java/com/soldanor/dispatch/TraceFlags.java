package com.soldanor.dispatch;

/**
 * The subscription of a session's stream and how its updates are held back.
 */
public class TraceFlags {

    public final Subscription subscription;
    public final ThrottleHandle join;

    public TraceFlags(Subscription subscription, ThrottleHandle join) {
        this.subscription = subscription;
        this.join = join;
    }
}
