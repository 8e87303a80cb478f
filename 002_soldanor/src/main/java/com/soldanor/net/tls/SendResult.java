package com.soldanor.net.tls;

/**
 * What a write to a channel did.
 */
public class SendResult {
    /** All the data was written. */
    public final boolean complete;
    private final boolean consumed;
    private final boolean produced;
    /** The channel is closed. */
    public final boolean closed;

    SendResult(boolean complete, boolean consumed, boolean produced, boolean closed) {
        this.complete = complete;
        this.consumed = consumed;
        this.produced = produced;
        this.closed = closed;
    }

    /**
     * @return whether the write consumed input of the channel (a handshake message)
     */
    public boolean consumed() {
        return consumed;
    }

    /**
     * @return whether the write produced output of its own (a handshake message)
     */
    public boolean produced() {
        return produced;
    }
}
