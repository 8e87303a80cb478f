package com.soldanor.threading;

/**
 * A task of a dispatch pool.
 */
public abstract class BasicTask implements Runnable {
}
