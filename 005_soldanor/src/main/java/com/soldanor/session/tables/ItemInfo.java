/*
 * Wraps an item's name in a Descriptor that the constructor builds once; the Descriptor
 * constructor is package-private, so only code in this package can create one.
 */
package com.soldanor.session.tables;

/**
 * An item of a table.
 */
public class ItemInfo {

    /**
     * What identifies the item.
     */
    public static class Descriptor {

        public final String name;

        Descriptor(String name) {
            this.name = name;
        }
    }

    private final Descriptor descriptor;

    public ItemInfo(String name) {
        this.descriptor = new Descriptor(name);
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }
}
