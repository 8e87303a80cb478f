package com.soldanor.net.channel;

/**
 * The error a channel failed with.
 */
public class ChannelError {

    private final Throwable cause;

    ChannelError(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
