package com.soldanor.mpn;

/**
 * The owner of the push adapters, handed to each adapter when it is created.
 */
public interface PushAdapterListener {
}
