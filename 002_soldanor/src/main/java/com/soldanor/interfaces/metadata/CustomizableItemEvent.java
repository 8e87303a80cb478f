package com.soldanor.interfaces.metadata;

/**
 * An update of an Item that a Metadata Adapter may change for one user before it is sent.
 */
public interface CustomizableItemEvent extends ItemEvent {
}
