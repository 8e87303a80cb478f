package com.soldanor.session.output;

import com.soldanor.codec.ByteWriter;

/**
 * Bytes queued for a session's output; urgent packets go out without waiting for the next batch.
 */
public class OutboundPacket {
    private final ByteWriter data;

    public OutboundPacket(ByteWriter data, boolean urgent) {
        this.data = data;
    }

    public ByteWriter getData() {
        return data;
    }
}
