package com.soldanor.push;

/**
 * How the buffered values of a session are delivered.
 */
public enum DeliveryMode {
    /** The snapshot is being written. */
    SNAPSHOT,
    REALTIME,
    /** Only skipped updates are buffered. */
    EMPTY
}
