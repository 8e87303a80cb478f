package com.soldanor.dispatch;

/**
 * The items that a session subscribes to.
 */
public class Subscription {

    private final String[] items;

    public Subscription(String[] items) {
        this.items = items;
    }
}
