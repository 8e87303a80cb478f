package com.soldanor.server.items;

import com.soldanor.dispatch.Item;

/**
 * Binds a subscription of the item registry to the item it delivers.
 */
public class ItemBinding {

    private final Item item;

    public ItemBinding(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
