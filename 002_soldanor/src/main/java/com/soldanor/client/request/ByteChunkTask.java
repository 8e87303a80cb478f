/*
 * I/O task that, each time it is attempted, writes a byte array from a fixed offset to a channel
 * through a codec.
 */
package com.soldanor.client.request;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.stream.Codec;
import com.soldanor.reflect.Resource;

public class ByteChunkTask extends AbstractIoTask {
    private final Codec codec;
    private final byte[] bytes;
    private final int offset;

    public ByteChunkTask(Codec codec, byte[] bytes, int offset) {
        this.codec = codec;
        this.bytes = bytes;
        this.offset = offset;
    }

    public ByteChunkTask(Codec codec, byte[] bytes, int offset, Resource d, String u) {
        super(d, u);
        this.codec = codec;
        this.bytes = bytes;
        this.offset = offset;
    }

    @Override
    final boolean attempt(Channel inputQue) {
        return this.codec.write(this.bytes, this.offset, inputQue, null);
    }
}
