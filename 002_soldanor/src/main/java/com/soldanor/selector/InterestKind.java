package com.soldanor.selector;

/**
 * What a selection key waits for.
 */
public enum InterestKind {
    read, write, accept, unknown, cancelled
}
