package com.soldanor.subscription2.errors;

import com.soldanor.push.subscription.Item;

/**
 * A subscription is refused, with the code sent to the client and the item it concerns.
 */
public class SubscriptionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;
    private transient Item item;

    public SubscriptionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
