package com.soldanor.reflect.threading;

/**
 * Told by a timer that a time has come.
 */
public interface TimeListener {

    void onTime(long timestamp);
}
