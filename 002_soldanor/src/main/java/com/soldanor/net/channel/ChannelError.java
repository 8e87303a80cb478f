package com.soldanor.net.channel;

/**
 * Why a channel was closed: a name and a code.
 */
public class ChannelError {
    /** A failure of the socket. */
    public static final ChannelError GENERIC = new ChannelError("generic", 0);
    /** No activity on the channel within its timeout. */
    public static final ChannelError TIMEOUT = new ChannelError("timeout", 1);

    public final int code;
    private final String name;

    public ChannelError(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return an error of this kind, for one channel
     */
    public ChannelError create() {
        return new ChannelError(name, code);
    }

    @Override
    public String toString() {
        return name + " (" + code + ")";
    }
}
