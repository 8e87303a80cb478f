package com.soldanor.net.channel;

import java.nio.ByteBuffer;

/**
 * A buffer of a connection, with its state: in use by a read or a write, released (its memory may be
 * kept for the next use), or to be released when its use ends. Between uses the buffer is in read mode:
 * its content lies between its position and its limit.
 */
public class ByteBufferHolder {
    private ByteBuffer buffer;
    private boolean inUse;
    private boolean released;
    private boolean releasePending;

    private ByteBufferHolder(int size) {
        this.buffer = empty(size);
    }

    private static ByteBuffer empty(int size) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.flip();
        return buffer;
    }

    /**
     * @param kind what the buffer is for: 0 reads, 1 writes, other values other uses
     * @return an empty buffer of at least the given size
     */
    public static ByteBufferHolder allocate(int size, int kind) {
        return new ByteBufferHolder(size);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public ByteBuffer buffer() {
        return buffer;
    }

    /**
     * Makes room for at least the given size, keeping the content; a released holder gets a buffer again.
     */
    public synchronized void ensureCapacity(int size, int kind) {
        if (buffer == null || released) {
            buffer = buffer == null || buffer.capacity() < size ? empty(size) : buffer;
            released = false;
        } else if (buffer.capacity() < size) {
            ByteBuffer larger = ByteBuffer.allocate(size);
            larger.put(buffer);
            larger.flip();
            buffer = larger;
        }
    }

    /**
     * Makes room for at least the given size while the buffer is being written: what is written so far
     * stays, and the writing goes on after it.
     */
    public synchronized void enlarge(int size, int kind) {
        if (buffer.capacity() < size) {
            buffer.flip();
            buffer = ByteBuffer.allocate(size).put(buffer);
        }
    }

    /**
     * Gets the holder ready for a use: a holder whose memory was dropped gets an empty buffer again.
     */
    public synchronized void prepare() {
        if (buffer == null) {
            buffer = empty(0);
        }
    }

    public synchronized boolean isInUse() {
        return inUse;
    }

    public boolean isAcquired() {
        return isInUse();
    }

    /**
     * Starts or ends a use; at the end of a use, a release asked for during it is done.
     */
    public synchronized void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse && releasePending) {
            release();
        }
    }

    /**
     * Asks for the release of a holder in use, done when its use ends.
     */
    public synchronized void releaseLater() {
        releasePending = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    /**
     * Releases the holder, keeping its memory for the next use.
     */
    public void release() {
        release(true);
    }

    /**
     * Releases the holder; without keepMemory its buffer goes too.
     */
    public synchronized void release(boolean keepMemory) {
        inUse = false;
        releasePending = false;
        released = true;
        if (!keepMemory) {
            buffer = null;
        }
    }

    /**
     * Releases the holder and its memory.
     */
    public void dispose() {
        release(false);
    }

    /**
     * Empties the buffer.
     */
    public synchronized void clear() {
        buffer.clear();
        buffer.flip();
    }

    /**
     * Forgets the use of the holder and any release asked for during it.
     */
    public synchronized void reset() {
        inUse = false;
        releasePending = false;
    }
}
