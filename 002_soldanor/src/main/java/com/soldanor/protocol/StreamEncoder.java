package com.soldanor.protocol;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.ByteWriter;
import com.soldanor.protocol.subscription.Item;
import com.soldanor.push.Packet;

import java.util.ArrayList;

/**
 * Base of the encoders that turn subscription events into the lines of a stream: a subclass
 * encodes each event into a pending buffer and commits it to the stream buffer while there is room.
 */
public abstract class StreamEncoder {

    private long maxLength;

    /** Starts a stream whose content may grow up to maxLen. */
    public void start(long period, long maxLen) {
        this.maxLength = maxLen;
    }

    public void attach(long pausat, long pausel) {
        // the base holds no buffers
    }

    public void detach() {
        // the base holds no buffers
    }

    public void reset() {
        // the base holds no buffers
    }

    public void release() {
        // the base holds no buffers
    }

    protected abstract void encodeAdd(Item item, ArrayList<ByteCodec> args, boolean resetMode, int groupSize);

    protected abstract void encodeUpdate(Item item, ArrayList<ByteCodec> args, boolean full);

    protected abstract void encodeRemove(Item item);

    protected abstract void encodeSetMode(Item item);

    /** Tells whether the pending line still fits within the maximum length. */
    protected abstract boolean hasRoom();

    /** Moves the pending line into the stream and returns its length in bytes. */
    protected abstract int commitPending();

    protected abstract void appendMessage(Message message);

    protected abstract void appendPacket(Packet packet);

    public abstract ByteWriter getBuffer();

    public abstract long getLength();

    public boolean isEmpty() {
        return getLength() == 0;
    }

    public long getMaxLength() {
        return this.maxLength;
    }
}
