package com.soldanor.engine.protocol;

import com.soldanor.dispatch.Item;

/**
 * The types of the items that tell a session why a shared subscription is not available to it.
 */
public enum ItemType {
    SHUTDOWN, DENIED, MISSING, RELEASING;

    /**
     * @return a new item of this type, for no session in particular
     */
    public Item item() {
        return new Item(null, this);
    }
}
