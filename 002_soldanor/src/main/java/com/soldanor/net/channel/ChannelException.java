package com.soldanor.net.channel;

import java.io.IOException;

/**
 * A failure of a channel, with the error it reports.
 */
public class ChannelException extends IOException {

    private final ChannelError error;

    public ChannelException(String message, ChannelError error) {
        super(message);
        this.error = error;
    }

    /**
     * @return the error of a channel that failed with the exception
     */
    public static ChannelError fromIOException(IOException e) {
        return e instanceof ChannelException ? ((ChannelException) e).error : new ChannelError(e);
    }
}
