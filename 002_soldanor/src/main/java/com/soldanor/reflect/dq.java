package com.soldanor.reflect;

/**
 * A failure of a request in the engine of v.hq, which its entry point passes on (the first commit names
 * it only in the throws clauses).
 */
public class dq extends Exception {
    private static final long serialVersionUID = 1L;

    public dq(String message) {
        super(message);
    }
}
