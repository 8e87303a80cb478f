package com.soldanor.diff;

/**
 * The marker that makes a mode scan stop at its first mode; none is set.
 */
final class FlowControl {
    private FlowControl() {
    }

    static Object marker() {
        return null;
    }
}
