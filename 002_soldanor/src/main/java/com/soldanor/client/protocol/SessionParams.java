package com.soldanor.client.protocol;

import com.soldanor.codec.ByteWriter;
import com.soldanor.codec.Selector2;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Disposable;
import com.soldanor.net.channel.Transport;

/**
 * The output side of a client session: it buffers what is written, counts the bytes, and flushes
 * them to its transport.
 */
public abstract class SessionParams {

    /**
     * The transport the output is flushed to.
     */
    protected final Transport channel;

    /**
     * Whether the write buffer is kept and reused after a flush, rather than released.
     */
    protected final boolean reusable;

    /**
     * The session whose output this is; its activity follows the output's start, pause and resume.
     */
    protected OutputSession session;

    protected SessionParams(Transport channel, boolean reusable) {
        this.channel = channel;
        this.reusable = reusable;
    }

    public abstract void write(Selector2 ns);

    public abstract void write(ByteWriter wr);

    public abstract void write(String s);

    public abstract long getTotalBytes();

    public abstract long getTotal();

    public abstract long getCountedBytes();

    /**
     * Flushes the buffered output to the transport; the listener is told when it is complete.
     *
     * @return whether the stream has ended
     */
    public abstract boolean flush(boolean close, Channel listener, Disposable disposable);

    public abstract long encodeTime(long millis);

    public abstract long decodeTime(long encoded);

    public abstract boolean isFull();

    public abstract boolean isEndOfStream();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void release();
}
