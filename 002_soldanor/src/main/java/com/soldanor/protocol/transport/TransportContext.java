package com.soldanor.protocol.transport;

/**
 * The text forms that a transport's writers use: the session line and the delimiter that follows it.
 */
public class TransportContext {

    public final String delimiter;

    public TransportContext(String delimiter) {
        this.delimiter = delimiter;
    }

    /** The session line: the session's id and the number of its current message. */
    public String formatSession(String sessionId, int count) {
        return sessionId + delimiter + count;
    }
}
