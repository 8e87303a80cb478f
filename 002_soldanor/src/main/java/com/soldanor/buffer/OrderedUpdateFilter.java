package com.soldanor.buffer;

import com.soldanor.metadata.ProtocolException;
import com.soldanor.common.metadata.UpdateException;
import com.soldanor.core.sender.Sender;
import com.soldanor.subscription.Context;
import com.soldanor.core.subscription.SubscriptionTable;
import com.soldanor.diff.Request;
import com.soldanor.util.codec.SchemaSelector;
import com.soldanor.util.io.Sink;

/**
 * Update filter that drops the updates older than the threshold,
 * unless they come from the buffer.
 * @see BaseUpdateFilter
 */

public class OrderedUpdateFilter extends BaseUpdateFilter {
    private long threshold = -1L;
    
    public OrderedUpdateFilter(final SubscriptionTable table, final int index, final SchemaSelector selector) {
        super(table, index, selector, 0);
    }
    
    /**
     * Sets the threshold.
     */
    @Override
    public synchronized void setThreshold(long seq) {
        threshold = seq;
    }
    
    /**
     * Passes the sequence on as the threshold of the base filter.
     */
    @Override
    public void recordSequence(long seq, Sink sink) {
        super.setThreshold(seq);
    }
    
    /**
     * Decides whether to deliver the given update.
     */
    @Override
    public void deliver(Request request, boolean fromBuffer, Context context, Sender newSender, Sink sink)
    throws UpdateException, ProtocolException {
        long updateSeq = request.getSequence();
        synchronized (this) {
            if (threshold == -1L) {
                // No threshold recorded yet
                return;
            }
            if (updateSeq < threshold &&
                !fromBuffer) {
                // Older than the threshold
                return;
            }
        }
        
        super.deliver(request, false, context, newSender, sink);
    }
}
