/*
 * A checked exception with a message and, in its second constructor, the underlying cause of the
 * malformed header.
 */
package com.soldanor.net.socket;

/**
 * A PROXY-protocol header is malformed.
 */
public class ProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
