package com.soldanor.interfaces.metadata;

/**
 * An update of an Item, as shown to a Metadata Adapter that filters updates.
 */
public interface ItemEvent {
}
