package com.soldanor.core;

/**
 * Why the stream of a session ended without the session being closed.
 */
public enum TerminationCause {
    /** a poll answered */
    POLL,
    /** the create request of a session answered */
    CREATE,
    /** the content length of the stream reached */
    LENGTH,
    /** the field specifications of i.w.FieldSpecs name these too */
    HEARTBEAT,
    EXPIRY,
    FORCE
}
