package com.soldanor.util.threading;

/**
 * A task handed to a dispatch pool.
 */
public interface PoolTask extends Runnable {
}
