package com.soldanor.buffer;

import com.soldanor.metadata.ProtocolException;
import com.soldanor.common.metadata.UpdateException;
import com.soldanor.push.Session;
import com.soldanor.dispatch.PendingDelivery;
import com.soldanor.core.sender.Sender;
import com.soldanor.subscription.Context;
import com.soldanor.core.subscription.UpdateBufferImpl;
import com.soldanor.diff.Request;
import com.soldanor.util.io.Sink;

/**
 * Filter that wraps another buffer and forwards to it the updates
 * that pass the threshold check; all other calls are delegated.
 * @see OrderedUpdateFilter
 */
public class ForwardingUpdateFilter extends UpdateBufferImpl {
    
    private final UpdateBufferImpl delegate;
    
    /**
     * Last recorded sequence number; -1 until one is recorded.
     */
    private long lastSeq;

    /**
     * Filter values for "old" updates.
     */
    private long threshold; 
    
    /**
     * Creates a filter that wraps the given buffer.
     * @param delegate the buffer to forward to
     */
    public ForwardingUpdateFilter(UpdateBufferImpl delegate) {
        super(delegate.table);
        this.delegate = delegate;

        this.lastSeq = -1L;
    }
    
    /** 
     * @see {@link UpdateBufferImpl#forwardMetadata(PendingDelivery)}
     */
    @Override
    public void forwardMetadata(PendingDelivery event) {
        super.forwardMetadata(event);
        delegate.forwardMetadata(event);
    }

    /** 
     * @see {@link UpdateBufferImpl#createSender(Sender, Sink)}
     */
    @Override
    public void createSender(Sender newSender, Sink sink) {
        delegate.createSender(newSender, sink);
    }

    /**
     * Sets the threshold value.
     */
    @Override
    public synchronized void setThreshold(long seq) {
        threshold = seq;
    }
    
    /**
     * Records the given sequence number and passes it to the delegate as its threshold.
     */
    @Override
    public synchronized void recordSequence(long seq, final Sink sink) {
        lastSeq = seq;
        
        delegate.setThreshold(seq);
    }
    
    /**
     * Decides whether to deliver the given update.
     */
    @Override
    public void deliver(Request request, boolean fromBuffer, Context context, Sender newSender, Sink sink)
            throws UpdateException, ProtocolException {
        long updateSeq = request.getSequence();
        synchronized (this) {
            if (lastSeq == -1L) {
                // No sequence recorded yet
                return;
            }
            if (updateSeq < threshold && !fromBuffer) {
                // Older than the threshold
                return;
            }
        }
        
        assert !fromBuffer || request.isSnapshot() && updateSeq < threshold;
        
        delegate.deliver(request, false, context, newSender, sink);
    }
    
    /**
     * @see UpdateBufferImpl#flush()
     */
    @Override
    public void flush() {
        delegate.flush();
    }

    /**
     * @see UpdateBufferImpl#reset()
     */
    @Override
    public void reset() {
        delegate.reset();
    }

    /**
     * @see UpdateBufferImpl#isReady()
     */
    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    /**
     * @see UpdateBufferImpl#sendPending(Session)
     */
    @Override
    public void sendPending(Session client) {
        delegate.sendPending(client);
    }

    /**
     * @see UpdateBufferImpl#setReplay(boolean)
     */
    @Override
    public void setReplay(boolean reset) {
        delegate.setReplay(reset);
    }

    /**
     * @see UpdateBufferImpl#forwardSkip(long, int)
     */
    @Override
    public void forwardSkip(long start, int count) {
        delegate.forwardSkip(start, count);
    }

    /**
     * @see UpdateBufferImpl#getCount()
     */
    @Override
    public int getCount() {
        return delegate.getCount();
    }
    
    /**
     * @see UpdateBufferImpl#getLastSeq()
     */
    @Override
    public long getLastSeq() {
        return delegate.getLastSeq();
    }

    /**
     * @see UpdateBufferImpl#forwardLimit(long)
     */
    @Override
    public void forwardLimit(long limit) {
        delegate.forwardLimit(limit);
    }

    /**
     * @see UpdateBufferImpl#flushHook()
     */
    @Override
    public void flushHook() {
        delegate.flushHook();
    }

    /**
     * @see UpdateBufferImpl#getReplayCount()
     */
    @Override
    public long getReplayCount() {
        return delegate.getReplayCount();
    }

    /**
     * @see UpdateBufferImpl#getLimit()
     */
    @Override
    public long getLimit() {
        return delegate.getLimit();
    }

    /**
     * @see UpdateBufferImpl#getBacklog()
     */
    @Override
    public long getBacklog() {
        return delegate.getBacklog();
    }
    
    /**
     * @see UpdateBufferImpl#toString()
     */
    @Override
    public String toString() {
        return delegate.toString();
    }
}
