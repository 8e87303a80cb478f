package com.soldanor.dispatch.check;

import com.soldanor.core.model.ItemFlag;
import com.soldanor.dispatch.Item;

/**
 * The checks that the request writers make on an item before they write it.
 */
public final class ItemChecks {

    /** The flag of the items that are written only when forced. */
    public static final ItemFlag SKIPPABLE_MODE = ItemFlag.SKIPPABLE;

    private ItemChecks() {
    }

    /**
     * @return whether there is an item to write
     */
    public static boolean isValid(Item item) {
        return item != null;
    }

    /**
     * @return whether the item carries no error status
     */
    public static boolean hasDefaultStatus(Item item) {
        return item.status == null;
    }
}
