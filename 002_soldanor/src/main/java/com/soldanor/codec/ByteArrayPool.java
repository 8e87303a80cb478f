package com.soldanor.codec;

import com.soldanor.cache.Pool;

/**
 * The pool of the byte arrays of the pooled {@link ByteWriter}s.
 */
final class ByteArrayPool extends Pool<byte[]>
{
    ByteArrayPool(String name, int capacity, int maxSize, long idleTimeout)
    {
        super(name, capacity, maxSize, idleTimeout);
    }

    @Override
    protected byte[] create(int size)
    {
        return new byte[size];
    }

    @Override
    protected int sizeOf(byte[] value)
    {
        return value.length;
    }
}
