package com.soldanor.dispatch;

/**
 * Receives the ranges and counts of a session's items.
 */
public interface EventSink {
    void onTimeRange(long startTime, long endTime);

    void onIndexRange(int startIndex, int endIndex, int step);

    void onCount(int count);
}
