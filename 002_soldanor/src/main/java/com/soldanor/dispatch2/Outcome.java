package com.soldanor.dispatch2;

/**
 * The outcome of an invocation: either {@link #completed} or {@link #empty}.
 */
public class Outcome {

    /**
     * The invocation has been completed.
     */
    static final Outcome completed = new Outcome();

    /** No outcome: this is the null reference. */
    static final Outcome empty = null;


    /**
     * completed is the only instance, so outcomes can safely be compared with ==.
     */
    private Outcome() {
        // nothing to do
    }
}
