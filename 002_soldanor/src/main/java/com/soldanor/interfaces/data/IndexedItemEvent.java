package com.soldanor.interfaces.data;

/**
 * An update of an Item whose fields are reached by index, from 0 to {@link #getMaximumIndex()}.
 */
public interface IndexedItemEvent {
    int getMaximumIndex();

    /** The name of the field at the index, or null for none. */
    String getName(int index);

    Object getValue(int index);
}
