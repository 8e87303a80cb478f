/*
 * Mutable count of steps still pending, shared by one operation's frames.
 */
package com.soldanor.client.request;

class Counter {
    public int count;

    private Counter() {
    }

    Counter(ReleaseTask p) {
        this();
    }
}
