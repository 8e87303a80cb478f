package com.soldanor.session.output;

import com.soldanor.codec.ByteWriter;

/**
 * Bytes queued for a session's output; urgent packets go out without waiting for the next batch.
 */
public class OutboundPacket {
    private final ByteWriter data;
    private final boolean urgent;

    public OutboundPacket(ByteWriter data, boolean urgent) {
        this.data = data;
        this.urgent = urgent;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public ByteWriter getData() {
        return data;
    }
}
