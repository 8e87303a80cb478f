package com.soldanor.core.model;

/**
 * A property of an item sent to a session.
 */
public enum ItemFlag {
    /** An item whose updates a session may skip (it writes them only when recovering). */
    SKIPPABLE
}
