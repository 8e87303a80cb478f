package com.soldanor.dispatch;

/**
 * The items that a session subscribes to.
 */
public class Subscription {

    private final String[] items;

    public Subscription(String[] items) {
        this.items = items;
    }

    /**
     * @return the names of the items
     */
    public String[] getItems() {
        return items;
    }

    /**
     * @return the items as one group name, their names separated by spaces
     */
    public String getName() {
        return String.join(" ", items);
    }
}
