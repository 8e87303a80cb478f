package com.soldanor.protocol.subscription;

/**
 * How the items of a subscription are delivered.
 */
public interface Descriptor {

    /** True when updates are delivered as they come, with no field compression. */
    boolean isRaw();
}
