package com.soldanor.net.tls;

import com.soldanor.net.channel.ByteBufferHolder;

/**
 * The data that a read made available, and what the read did (null when the data was there before).
 */
public class ReadOutcome {
    public final ByteBufferHolder buffer;
    public final ReadResult result;

    ReadOutcome(ByteBufferHolder buffer, ReadResult result) {
        this.buffer = buffer;
        this.result = result;
    }
}
