/*
 * Holds one item of a stored subscription as a plain bean: its identifier, index, name, buffer
 * size and minimum delta time, plus a link back to the owning Subscription. Each field is read and
 * written only through its getter and setter, and the class adds no equality, validation or
 * derived values.
 */
package com.soldanor.mpndb.beans;

public class SubscriptionItem {

    private String itemId; // identifier of the singular item
    private int itemIndex; // index of the item
    private Subscription subscription; // reference to the related subscription
    private String itemName; // name of the item
    private int bufferSize;
    private long minDeltaTime;
    
    public String getItemId() {
        return itemId;
    }
    
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    
    public int getItemIndex() {
        return itemIndex;
    }
    
    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public long getMinDeltaTime() {
        return minDeltaTime;
    }

    public void setMinDeltaTime(long minDeltaTime) {
        this.minDeltaTime = minDeltaTime;
    }
}
