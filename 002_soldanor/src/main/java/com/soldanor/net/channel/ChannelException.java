package com.soldanor.net.channel;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * A channel cannot be used any more, with the error that closed it.
 */
public class ChannelException extends IOException {
    private static final long serialVersionUID = 1L;

    private final ChannelError error;

    public ChannelException(String message) {
        this(message, ChannelError.GENERIC.create());
    }

    public ChannelException(String message, ChannelError error) {
        super(message);
        this.error = error;
    }

    public ChannelError getError() {
        return error;
    }

    /**
     * @return the error that a failure of a socket's read or write means for its channel
     */
    public static ChannelError errorOf(IOException e) {
        if (e instanceof ChannelException) {
            return ((ChannelException) e).error;
        }
        return (e instanceof SocketTimeoutException ? ChannelError.TIMEOUT : ChannelError.GENERIC).create();
    }
}
