package com.soldanor.push.dispatch;

/**
 * A request of a client, with the specification of its fields.
 */
public class Item {

    public final FieldSpec header;

    public Item(FieldSpec header) {
        this.header = header;
    }
}
