/*
 * Pairs a numeric request id with a text label; both are immutable.
 */
package com.soldanor.mpn.task;

class RequestKey {
    public final int id;
    public final String label;
    public RequestKey(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
