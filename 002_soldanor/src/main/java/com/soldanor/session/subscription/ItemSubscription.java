package com.soldanor.session.subscription;

import com.soldanor.metadata.DataSchema;
import com.soldanor.subscription.ItemInfo;

/**
 * An item (or item group) of a data adapter, as a session subscribes to it.
 */
public class ItemSubscription implements ItemInfo {
    public final String item;
    public final DataSchema schema;

    public ItemSubscription(String item, DataSchema schema) {
        this.item = item;
        this.schema = schema;
    }

    @Override
    public String toString() {
        return item + " of " + schema;
    }
}
