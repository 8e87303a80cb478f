package com.soldanor.protocol.subscription;

/**
 * An item of a subscription as the stream encoders write it.
 */
public interface Item {

    Descriptor getDescriptor();

    /** The first-level item this one belongs to, or null for a first-level item. */
    Item getParent();

    String getTableKey();

    String getItemKey();
}
