/*
 * Wraps a byte array and encodes it once in the constructor with PercentEscaper.encodeBytes;
 * getRawBytes returns the original array and getBytes the cached encoded one.
 */
package com.soldanor.codec;

public final class EncodedBytes
extends ByteArraySource
{
    public EncodedBytes(byte[] bytes)
    {
        super(bytes);

        this.cachedBytes = PercentEscaper.encodeBytes(bytes, true);
    }


    public @Override byte[] getRawBytes()
    {
        return super.getRawBytes();
    }

    public @Override byte[] getBytes()
    {
        return this.cachedBytes;
    }
}
