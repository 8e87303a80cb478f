package com.soldanor.net.tls;

/**
 * What a read from a channel did.
 */
public class ReadResult {
    /** The peer closed the channel. */
    public final boolean closed;
    /** The read went to a handshake rather than to data. */
    public final boolean handshaking;
    /** The read needs a write first (a handshake message to send). */
    public final boolean needsWrite;
    /** Some data was read that is not handed on yet. */
    public final boolean pending;

    ReadResult(boolean closed, boolean handshaking, boolean needsWrite, boolean pending) {
        this.closed = closed;
        this.handshaking = handshaking;
        this.needsWrite = needsWrite;
        this.pending = pending;
    }
}
