package com.soldanor.util.sync;

/**
 * What a source registers with a {@link SessionGate}, beside its semaphore.
 */
public interface GateCallback {
}
