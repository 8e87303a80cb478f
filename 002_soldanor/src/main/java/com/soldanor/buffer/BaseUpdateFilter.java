package com.soldanor.buffer;

import com.soldanor.core.subscription.SubscriptionTable;
import com.soldanor.util.codec.SchemaSelector;

/**
 * The buffer of an item whose updates a filter may drop before they are buffered.
 */
public class BaseUpdateFilter extends BaseSender {
    private final int options;

    public BaseUpdateFilter(SubscriptionTable table, int index, SchemaSelector selector, int options) {
        super(table, index, selector);
        this.options = options;
    }
}
