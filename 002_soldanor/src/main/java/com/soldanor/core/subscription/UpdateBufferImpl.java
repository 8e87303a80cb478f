package com.soldanor.core.subscription;

import com.soldanor.common.metadata.UpdateException;
import com.soldanor.core.sender.Sender;
import com.soldanor.diff.Request;
import com.soldanor.dispatch.PendingDelivery;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.push.Session;
import com.soldanor.subscription.Context;
import com.soldanor.util.io.Sink;

import java.util.ArrayDeque;

/**
 * The buffer of a subscribed table's updates: delivered updates wait here, in their order, until
 * {@link #flush()} sends them on; past the table's buffer size the oldest is dropped and reported.
 */
public class UpdateBufferImpl {
    public final SubscriptionTable table;
    private final ArrayDeque<Request> pending = new ArrayDeque<>();
    private Sender sender;
    private Sink sink;
    private long lastSeq = -1L;
    private int count;
    private long lost;

    public UpdateBufferImpl(SubscriptionTable table) {
        this.table = table;
    }

    public void createSender(Sender newSender, Sink sink) {
        this.sender = newSender;
        this.sink = sink;
    }

    /**
     * Hands the buffer the pending delivery of its session's subscription; the plain buffer keeps
     * nothing of it.
     */
    public void forwardMetadata(PendingDelivery delivery) {
    }

    public void setThreshold(long seq) {
    }

    public void recordSequence(long seq, Sink sink) {
    }

    /**
     * Buffers the update.
     */
    public void deliver(Request request, boolean fromBuffer, Context context, Sender newSender, Sink sink)
            throws UpdateException, ProtocolException {
        synchronized (pending) {
            pending.add(request);
            lastSeq = request.getSequence();
            count++;
            int limit = table.getBufferSize();
            if (limit > 0 && pending.size() > limit) {
                Request dropped = pending.poll();
                lost++;
                if (sink != null) {
                    sink.write("Dropped " + dropped.describe());
                }
            }
        }
    }

    /**
     * Sends the buffered updates, the oldest first.
     */
    public void flush() {
        Request request;
        while ((request = poll()) != null) {
            try {
                sender.send(request);
            } catch (UpdateException e) {
                if (sink != null) {
                    sink.write("Not sent: " + request.describe() + ": " + e.getMessage());
                }
            }
        }
    }

    private Request poll() {
        synchronized (pending) {
            return pending.poll();
        }
    }

    public void reset() {
        synchronized (pending) {
            pending.clear();
        }
    }

    public boolean isReady() {
        return sender != null;
    }

    public boolean hasPending() {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    /** Writes the oldest buffered update's values into the session's output. */
    public void sendPending(Session session) {
    }

    public void setReplay(boolean reset) {
    }

    public void forwardSkip(long start, int count) {
    }

    public int getCount() {
        return count;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public void forwardLimit(long limit) {
    }

    public void flushHook() {
        flush();
    }

    public long getReplayCount() {
        return 0L;
    }

    /** How many updates were dropped at the buffer's limit. */
    public long getLimit() {
        return lost;
    }

    public long getBacklog() {
        synchronized (pending) {
            return pending.size();
        }
    }
}
