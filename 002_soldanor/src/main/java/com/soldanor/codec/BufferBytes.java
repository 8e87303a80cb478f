/*
 * Wraps a ByteBuffer by decoding it once in the constructor into rawBytes; getRawBytes and
 * getBytes both return that same array.
 */
package com.soldanor.codec;

import java.nio.ByteBuffer;

public final class BufferBytes
extends BufferSource
{
    public BufferBytes(ByteBuffer buf)
    {
        super(buf);

        this.rawBytes = decodeBuffer(buf);
    }


    public @Override byte[] getRawBytes()
    {
        return this.rawBytes;
    }

    public @Override byte[] getBytes()
    {
        return this.rawBytes;
    }
}
