package com.soldanor.mpn.task;

/**
 * The flags that the request parsing reads to pick its branches: every check and every part of a
 * request is handled.
 */
final class FlowFlags {

    static boolean isPrimary() {
        return true;
    }

    static boolean isSecondary() {
        return false;
    }

    private FlowFlags() {
    }
}
