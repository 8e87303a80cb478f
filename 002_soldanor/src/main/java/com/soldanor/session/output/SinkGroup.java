package com.soldanor.session.output;

/**
 * A set of numbered sinks whose output is flushed together.
 */
public interface SinkGroup {

    void flushAll();

    NotificationSink getSink(int index);

    boolean isComplete();
}
