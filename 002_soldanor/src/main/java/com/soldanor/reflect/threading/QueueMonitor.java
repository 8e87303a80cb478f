package com.soldanor.reflect.threading;

/**
 * A monitor of a pool's queue, as the Load bean attaches it to the pool's entry.
 */
public interface QueueMonitor {
}
