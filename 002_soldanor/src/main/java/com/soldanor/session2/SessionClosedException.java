package com.soldanor.session2;

/**
 * Thrown when a session is closed: its connection had no more data, or a close was pending.
 */
public class SessionClosedException extends Exception {

    public SessionClosedException(boolean pending) {
        super(pending ? "session closed while a close was pending" : "session closed with no more data");
    }
}
