package com.soldanor.client.protocol;

import com.soldanor.codec.ByteWriter;
import com.soldanor.codec.NumberSource;
import com.soldanor.kernel.queue.EndpointQueue;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Disposable;
import com.soldanor.net.channel.Session;
import com.soldanor.net.channel.Transport;

import java.net.InetAddress;
import java.net.Socket;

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

    /**
     * The endpoints the output is written through.
     */
    protected EndpointQueue adapter;

    /**
     * Whether the output goes over TLS.
     */
    protected boolean secure;

    /**
     * Whether the output is that of a new session, rather than of one bound again.
     */
    protected boolean newSession = true;

    /**
     * Whether the delays of the updates are measured from the time the session joined its stream.
     */
    protected boolean joinEnabled;

    /**
     * The bytes the output may carry.
     */
    protected long limit = Long.MAX_VALUE;

    private final long referenceTime = now();

    protected SessionParams(Transport channel, boolean reusable) {
        this.channel = channel;
        this.reusable = reusable;
    }

    /**
     * @return the time, in the clock's unit
     */
    public long now() {
        return System.nanoTime();
    }

    /**
     * @return the time the output was created, in the clock's unit
     */
    public long getReferenceTime() {
        return referenceTime;
    }

    public boolean isBufferingEnabled() {
        return reusable;
    }

    public boolean isJoinEnabled() {
        return joinEnabled;
    }

    public boolean isNewSession() {
        return newSession;
    }

    public long getLimit() {
        return limit;
    }

    /**
     * @return the client's address and port, and the local port, of the socket the output goes to
     */
    public Session getChannelSession() {
        final Socket socket = channel.getOutput().socket();
        return new Session() {
            @Override
            public InetAddress getAddress() {
                return socket.getInetAddress();
            }

            @Override
            public int getPort() {
                return socket.getPort();
            }

            @Override
            public int getLocalPort() {
                return socket.getLocalPort();
            }
        };
    }

    public abstract void write(NumberSource ns);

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
