package com.soldanor.buffer;

import com.soldanor.core.sender.Sender;
import com.soldanor.core.subscription.SubscriptionTable;
import com.soldanor.core.subscription.UpdateBufferImpl;
import com.soldanor.diff.Request;
import com.soldanor.util.codec.SchemaSelector;
import com.soldanor.util.io.Sink;

/**
 * The buffer of one item (at its index) of a subscribed table.
 */
public class BaseSender extends UpdateBufferImpl {
    protected final int index;
    private final SchemaSelector selector;

    public BaseSender(SubscriptionTable table, int index, SchemaSelector selector) {
        super(table);
        this.index = index;
        this.selector = selector;
    }

    public SchemaSelector getSelector() {
        return selector;
    }

    /** The sequence from which the item's flow is counted. */
    protected long computeBase() {
        return 0L;
    }

    /**
     * The request that stands for the item's snapshot as of the given update: the update itself.
     */
    protected Request createSnapshot(Request request, Sender sender, Sink sink) {
        return request;
    }
}
