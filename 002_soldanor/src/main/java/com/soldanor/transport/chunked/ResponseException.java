package com.soldanor.transport.chunked;

/**
 * A request is refused with an HTTP status: its code, reason phrase and explanation.
 */
public class ResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public final String target;
    public final int code;
    public final String reason;
    /** Whether the connection is closed after the answer. */
    public final boolean closing;

    public ResponseException(String target, int code, String reason, String message) {
        this(target, code, reason, false, message);
    }

    public ResponseException(String target, int code, String reason, boolean closing, String message) {
        super(message);
        this.target = target;
        this.code = code;
        this.reason = reason;
        this.closing = closing;
    }
}
