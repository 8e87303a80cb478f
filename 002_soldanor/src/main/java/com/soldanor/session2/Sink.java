package com.soldanor.session2;

/**
 * Told of the state of the {@link StreamSession}s.
 */
public interface Sink {

    void flush();

    void publishState(int sequence, int capacity, int state);

    void setSequence(int sequence);

    void start(int sequence, int capacity);
}
