package com.soldanor.interfaces.metadata;

/**
 * Subscription modes of an Item; the names are those used by clients and in logs.
 */
public enum Mode {
    RAW, MERGE, DISTINCT, COMMAND
}
