package com.soldanor.metadata;

/**
 * A client's request breaks the protocol, or an answer to it cannot be given in the protocol.
 */
public class ProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProtocolException(String message) {
        super(message);
    }
}
