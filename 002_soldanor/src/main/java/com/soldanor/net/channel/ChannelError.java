package com.soldanor.net.channel;

/**
 * Why a channel failed or was closed: a name and a code, or the error it failed with.
 */
public class ChannelError {
    public final int code;
    private final String name;
    private final Throwable cause;

    public ChannelError(String name, int code) {
        this.name = name;
        this.code = code;
        this.cause = null;
    }

    ChannelError(Throwable cause) {
        this.name = String.valueOf(cause);
        this.code = 0;
        this.cause = cause;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
