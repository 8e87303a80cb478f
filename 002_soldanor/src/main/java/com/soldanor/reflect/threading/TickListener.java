package com.soldanor.reflect.threading;

/**
 * Told of each tick of a timer.
 */
public interface TickListener {

    void onTick(long tick);
}
