package com.soldanor.transport.chunked;

/**
 * A request's body is malformed.
 */
public class DecodeException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The target of the request. */
    public final String target;
    /** Whether the body's framing (rather than its content) is wrong. */
    public final boolean framing;

    public DecodeException(String target, String message) {
        this(target, false, message);
    }

    public DecodeException(String target, boolean framing, String message) {
        super(message);
        this.target = target;
        this.framing = framing;
    }
}
