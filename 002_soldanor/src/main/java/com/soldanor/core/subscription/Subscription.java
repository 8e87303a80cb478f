package com.soldanor.core.subscription;

import com.soldanor.codec.FieldSpec;

/**
 * A session's subscription of an item, as its updates are built: its mode, and which field
 * specifications apply to which of its fields.
 */
public interface Subscription {
    boolean isCommand();

    /** Whether the field specification may encode the field at the index. */
    boolean isSelected(FieldSpec spec, int fieldIndex);

    /** The user the subscription is made for, or null. */
    String getUser();

    /** A description for the log. */
    String describe();
}
