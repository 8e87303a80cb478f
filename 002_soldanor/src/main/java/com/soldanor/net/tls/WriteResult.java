package com.soldanor.net.tls;

/**
 * What a transfer of data into a connection's buffer did.
 */
public class WriteResult {
    /** The channel is closed. */
    public final boolean closed;
    /** The data was kept in the connection's buffer. */
    public final boolean stored;
    /** The read the transfer made, if any. */
    public final ReadResult read;

    WriteResult(boolean closed, boolean stored, ReadResult read) {
        this.closed = closed;
        this.stored = stored;
        this.read = read;
    }

    @Override
    public String toString() {
        return "closed=" + closed + ", stored=" + stored;
    }
}
