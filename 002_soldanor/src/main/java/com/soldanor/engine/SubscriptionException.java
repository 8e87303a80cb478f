package com.soldanor.engine;

import com.soldanor.dispatch.Item;

/**
 * A shared subscription that a session cannot acquire, with the item that tells why (shutdown,
 * denied, missing, releasing), the subscription's key and, if known, its description.
 */
public class SubscriptionException extends Exception {

    public SubscriptionException(Item item, String message, String subKey) {
        this(item, message, subKey, null);
    }

    public SubscriptionException(Item item, String message, String subKey, String info) {
        super(message + " " + subKey + (info != null ? " (" + info + ")" : ""));
    }
}
