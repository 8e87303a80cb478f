package com.soldanor.net.tls;

import java.nio.ByteBuffer;

/**
 * Allocates the working buffers of a {@link TlsChannel}: the network input and output and the
 * application data. A buffer that grows keeps what was written to it.
 */
public class TlsBufferAllocator {

    public ByteBuffer allocateNetIn(int size) {
        return ByteBuffer.allocate(size);
    }

    public ByteBuffer allocateNetOut(int size) {
        return ByteBuffer.allocate(size);
    }

    public ByteBuffer allocateApp(int size) {
        return ByteBuffer.allocate(size);
    }

    public ByteBuffer reallocateNetIn(ByteBuffer buffer, int size) {
        return grow(buffer, size);
    }

    public ByteBuffer reallocateNetOut(ByteBuffer buffer, int size) {
        return grow(buffer, size);
    }

    public ByteBuffer reallocateApp(ByteBuffer buffer, int size) {
        return grow(buffer, size);
    }

    private static ByteBuffer grow(ByteBuffer buffer, int size) {
        buffer.flip();
        return ByteBuffer.allocate(Math.max(size, buffer.remaining())).put(buffer);
    }
}
