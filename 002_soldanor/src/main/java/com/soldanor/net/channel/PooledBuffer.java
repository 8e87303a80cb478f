package com.soldanor.net.channel;

import java.nio.ByteBuffer;

import org.conscrypt.AllocatedBuffer;

/**
 * A direct buffer of a {@link BufferPool}: once released, it becomes the spare buffer of the releasing
 * thread, unless that thread already has one.
 */
final class PooledBuffer extends AllocatedBuffer {
    private final BufferPool pool;
    private final ByteBuffer buffer;

    PooledBuffer(BufferPool pool, int size) {
        this.pool = pool;
        this.buffer = ByteBuffer.allocateDirect(size);
    }

    @Override
    public ByteBuffer nioBuffer() {
        return buffer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AllocatedBuffer release() {
        ThreadLocal<AllocatedBuffer> spare = BufferPool.getSpare(pool);
        if (spare.get() == null) {
            buffer.clear();
            spare.set(this);
        }
        return this;
    }
}
