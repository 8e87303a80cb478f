package com.soldanor.reflect;

/**
 * A failure of a session stream: an {@link OperationException} on the stream.
 */
public class StreamException extends OperationException {

    public StreamException(String message) {
        super(message);
    }
}
