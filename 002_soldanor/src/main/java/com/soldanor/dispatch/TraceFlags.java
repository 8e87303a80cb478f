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

    /**
     * @return the trace flags of the dispatch classes, none in a normal run (with flags, their loops
     *         stop after one step)
     */
    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] value) {
        flags = value;
    }

    private static volatile int[] flags;
}
