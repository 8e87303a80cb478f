/*
 * Tests the pool's per-thread reuse of released direct buffers and the growth and release rules of
 * the buffer holders. The pool keeps one spare per thread: the first buffer released becomes the
 * spare. It is handed out again, cleared, for a request it can hold, and other threads never see
 * it. The holder tests cover growing without losing bytes in read or write mode, deferring a
 * release until a use ends, and reusing released memory.
 */
package com.soldanor.net.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.conscrypt.AllocatedBuffer;
import org.junit.jupiter.api.Test;

/**
 * The rules of the connections' buffers: the TLS buffer pool and the buffer holders.
 */
class BuffersTest {

    @Test
    void aReleasedBufferIsTheThreadsSpareWhileNoneIsKept() throws Exception {
        BufferPool pool = new BufferPool();
        AllocatedBuffer first = pool.allocateDirectBuffer(64);
        AllocatedBuffer second = pool.allocateDirectBuffer(64);
        first.nioBuffer().put((byte) 1);
        // first is released before second, so first becomes the spare, and the byte written into
        // it must not survive.
        first.release();
        second.release();
        // the first one released is the spare, cleared; a larger request gets a new buffer
        assertNotSame(first, pool.allocateDirectBuffer(128));
        AllocatedBuffer reused = pool.allocateDirectBuffer(32);
        assertSame(first, reused);
        // Position 0 shows the spare was cleared, so the byte put into first earlier no longer
        // counts.
        assertEquals(0, reused.nioBuffer().position());
        // The previous call took the spare, so another 32-byte request gets a new buffer.
        assertNotSame(first, pool.allocateDirectBuffer(32));

        // another thread has a spare of its own
        AllocatedBuffer[] other = new AllocatedBuffer[1];
        Thread thread = new Thread(() -> other[0] = pool.allocateDirectBuffer(16));
        // first goes back as this thread's spare before the other thread asks, so a pool shared
        // across threads would have handed first to it.
        first.release();
        thread.start();
        thread.join();
        assertNotSame(first, other[0]);
    }

    /**
     * allocate starts with an empty buffer in read mode. compact switches it to write mode,
     * keeping unread bytes, and flip leaves the text ready to read.
     */
    private static ByteBufferHolder holding(String text) {
        ByteBufferHolder holder = ByteBufferHolder.allocate(4, 0);
        holder.ensureCapacity(text.length(), 0);
        ByteBuffer buffer = holder.getBuffer();
        buffer.compact();
        buffer.put(text.getBytes(StandardCharsets.US_ASCII));
        buffer.flip();
        return holder;
    }

    private static String content(ByteBufferHolder holder) {
        // Reads through a duplicate so the holder's own position stays where it was.
        ByteBuffer copy = holder.getBuffer().duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    @Test
    void growingKeepsTheContentInReadAndInWriteMode() {
        ByteBufferHolder holder = ByteBufferHolder.allocate(4, 0);
        assertFalse(holder.buffer().hasRemaining());

        holder = holding("abcdef");
        // Consuming one byte means growing must keep only the unread bcdef, not the whole abcdef.
        holder.getBuffer().get();
        holder.ensureCapacity(64, 0);
        assertEquals(64, holder.getBuffer().capacity());
        assertEquals("bcdef", content(holder));

        // compact switches to write mode before the buffer is enlarged. Appending g afterwards and
        // reading bcdefg shows that both the content and the write position survived.
        holder.getBuffer().compact();
        holder.enlarge(128, 0);
        holder.getBuffer().put((byte) 'g').flip();
        assertEquals(128, holder.getBuffer().capacity());
        assertEquals("bcdefg", content(holder));
    }

    @Test
    void aReleaseDuringAUseWaitsForItsEnd() {
        ByteBufferHolder holder = holding("abc");
        holder.setInUse(true);
        // releaseLater during a use only marks the holder; the release happens when
        // setInUse(false) ends that use.
        holder.releaseLater();
        assertFalse(holder.isReleased());
        holder.setInUse(false);
        assertTrue(holder.isReleased());

        // a released holder is used again once it makes room, with its memory
        ByteBuffer memory = holder.getBuffer();
        // Asking for room un-releases the holder, and it keeps the same buffer object because 2
        // bytes fit in the existing one.
        holder.ensureCapacity(2, 0);
        assertFalse(holder.isReleased());
        assertSame(memory, holder.getBuffer());

        holder.setInUse(true);
        holder.releaseLater();
        // reset between the deferred release and the end of the use cancels that release.
        holder.reset();
        holder.setInUse(false);
        assertFalse(holder.isReleased());

        // dispose releases at once and drops the buffer. A later ensureCapacity then allocates
        // exactly the size asked for, 8.
        holder.dispose();
        assertTrue(holder.isReleased());
        assertNull(holder.getBuffer());
        holder.ensureCapacity(8, 0);
        assertEquals(8, holder.getBuffer().capacity());
    }
}
