/*
 * Holds one stream session's lifecycle state and an optional byte buffer, leaving I/O and codec
 * creation to subclasses. start opens a counted run, advance counts steps and stop ends it, while
 * the mark methods set ready, cancelled or complete between runs; checkInvariants asserts each
 * transition. Lifecycle calls are reported to the static sink, and the static mode, shared by all
 * instances, changes how advance behaves.
 */
package com.soldanor.session2;

import com.soldanor.client.ContentWriter;
import com.soldanor.client.encoding.EncodingInfo;
import com.soldanor.client.encoding.EncodingOptions;
import com.soldanor.net.channel.Connection;
import com.soldanor.net.channel.Session;
import com.soldanor.client.protocol.SessionException;
import com.soldanor.client.protocol.SessionParams;
import com.soldanor.codec.ReusableByteStream;

import java.io.ByteArrayOutputStream;

public abstract class StreamSession {
    
    /**
     * Must be assigned before flush, publishState, setSequence or start is called, or they throw
     * NullPointerException.
     */
    public static Sink sink;
    /**
     * Static, so setMode changes it for every session.
     */
    private static int mode;
    
    private ReusableByteStream buffer;
    private boolean closed = false;
    private int sequence = 0;
    
    // -1: ready
    //  0: started
    // >0: number of advances since start
    // -2: cancelled
    // -3: complete
    private int state = -1;
    private boolean started = false;
    /**
     * Kept after stop, so checkInvariants still allows counts up to it outside a run.
     */
    private int capacity = 0;
    
    /**
     * Checks only when assertions are enabled; with no capacity yet, 1 is the only count allowed,
     * which is the count advance produces outside a run.
     */
    private void checkInvariants() {
        if(started) {
            assert capacity > 0;
        
            assert state >= 0 && state <= capacity;
        
        } else if(capacity > 0) {
            
            assert state == -3 || state == -2 || state == -1 || (state >= 0 && state <= capacity);
            
        } else {
            
            assert state == -3 || state == -2 || state == -1 || state == 1;
        }
    }
    
    public void flush() {
        checkInvariants();
        
        sink.flush();
    }
    
    public synchronized void publishState() {
        checkInvariants();
        assert !started;
        
        // Ready and cancelled both publish as -1; for example, state -2 is sent as -1.
        int n;
        if(isStopped())
            n = -1;
        else if(isComplete())
            n = -3;
        else
            n = state;
        
        sink.publishState(sequence, capacity, n);
    }

    public void setSequence(int sequence) {
        checkInvariants();
        assert !started;
        
        this.sequence = sequence;
        
        sink.setSequence(sequence);
        
        checkInvariants();
    }
    
    public int getSequence() {
        return sequence;
    }
    
    public synchronized void start(int capacity) {
        checkInvariants();
        assert !started;
        
        assert state != -2;
        
        // If sink.start throws, started stays false and state is unchanged.
        this.capacity = capacity;
        
        sink.start(sequence, this.capacity);
        
        this.state = 0;
        this.started = true;
        
        checkInvariants();
    }
    
    public synchronized void stop() {
        checkInvariants();
        assert started;
        
        started = false;
        
        checkInvariants();
    }
    
    public synchronized void advance() {
        // Read once into a local that shadows the static field.
        final int mode = getMode();
        
        checkInvariants();
        
        // With capacity 3, three calls give 1, 2 and 3; a fourth breaks the capacity invariant.
        if (started)
            ++ state;
        
        // when not started (or in mode 0) a ready session moves to 1
        if (!started || mode == 0) {
            // Outside a run, ready becomes 1, cancelled is left alone, and complete is an
            // assertion error.
            assert state != -3;
            if (state != -2) {
                if (state == -1)
                    state = 1;
                assert state == 1;
            }
        }
        
        checkInvariants();
    }
    
    public synchronized void markComplete() {
        checkInvariants();
        assert !started;
        
        state = -3;
        
        checkInvariants();
    }
    
    public synchronized void markCancelled() {
        // Silently ignored during a run, unlike markComplete, which asserts.
        if(started)
            return;
        
        checkInvariants();
        
        state = -2;
        
        checkInvariants();
    }
    
    private synchronized void markReady() {
        checkInvariants();
        assert !started;
        
        state = -1;
        
        checkInvariants();
    }
    
    public boolean isInProgress() {
        // True for any positive count, whether from a run or from advance outside one.
        return state != 0 && state > 0;
    }
    
    public boolean isComplete() {
        return state == -3;
    }
    
    public boolean isStopped() {
        // Ready counts as stopped too.
        return state == -2 || state == -1;
    }
    
    public boolean isReady() {
        return state == -1;
    }
    
    
    public abstract long getPosition();
    
    public void ensureBuffer(int size) {
        // Sizes of 32 or less allocate nothing; getBuffer creates a buffer later on demand.
        if (buffer == null && size > 32)
            buffer = new ReusableByteStream(size);
    }
    
    public abstract boolean hasMore();
    
    public boolean isClosed() {
        return closed;
    }
    
    public abstract void reset();
    
    public abstract boolean canWrite();
    
    public abstract boolean isAvailable();
    
    public void clearBuffer() {
        if(closed)
            throw new IllegalStateException();
        
        buffer = null;
        
        // Also resets state to ready, which asserts that no run is in progress.
        markReady();
    }
    
    public void close() {
        // A second close throws.
        if(this.closed)
            throw new IllegalStateException();
        
        buffer = null;
        closed = true;
    }

    public ByteArrayOutputStream getBuffer() {
        if(closed)
            throw new IllegalStateException();
        
        if(buffer == null)
            buffer = new ReusableByteStream();
        
        return buffer;
    }
    
    public ByteArrayInput getInputStream() {
        // Creates an empty buffer through getBuffer if none exists.
        return new ByteArrayInput(getBuffer());
    }
    
    /**
     * Transfers ownership: the field is emptied so that setBuffer can later return the buffer;
     * with no buffer, a new one is returned and nothing is kept.
     */
    protected ReusableByteStream takeBuffer() {
        if(closed)
            throw new IllegalStateException();
        
        if(buffer == null)
            return new ReusableByteStream();
        
        ReusableByteStream ret = buffer;
        buffer = null;
        return ret;
    }
    
    protected void setBuffer(ReusableByteStream buffer) {
        // Only legal when no buffer is held, for example right after takeBuffer.
        assert this.buffer == null;
        
        this.buffer = buffer;
    }
    
    public byte[] toByteArray() {
        assert !closed;
        
        if(buffer == null)
            return new byte[0];
        
        // Copies only the first size() bytes, leaving out unused capacity.
        byte[] result = new byte[buffer.size()];
        System.arraycopy(buffer.getBuffer(), 0, result, 0, buffer.size());
        return result;
    }
    
    public abstract byte[] readBytes();
    
    
    public abstract ContentWriter createReader(Content direction, Session session, EncodingInfo context);
    
    public abstract SessionParams createEncoder(Connection channel, Content direction, EncodingInfo context, long wrService);
    
    public abstract SessionParams createDecoder(Connection channel, Content direction, EncodingInfo context, long wrService);
    
    public abstract void sendMessage(SessionParams params, Content direction, boolean binary, EncodingInfo context) throws SessionException;
    
    
    public static EncodingOptions createDefault(boolean lsx, boolean verbose, EncodingInfo resources) {
        return new DefaultStreamSession(lsx, verbose, resources);
    }
    
    
    

    public static void setMode(int mode) {
        StreamSession.mode = mode;
    }

    public static int getMode() {
        return mode;
    }
    
    public static int getFlagsForMode() {
        // 0x41 only if setMode(0) was called after class load.
        return getMode() == 0 ? 0x41 : 0x0;
    }

    static {
        // mode has no initializer, so it is 0 here and always becomes 0x4B at class load.
        if(getMode() == 0)
            setMode(0x4B);
    }


}
