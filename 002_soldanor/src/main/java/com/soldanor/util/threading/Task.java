package com.soldanor.util.threading;

/**
 * A task handed to an executor.
 */
public abstract class Task implements Runnable {

    @Override
    public abstract void run();
}
