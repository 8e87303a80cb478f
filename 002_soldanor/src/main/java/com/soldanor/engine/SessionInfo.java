package com.soldanor.engine;

import java.util.Queue;

/**
 * A client session as the engine knows it: its id, whether it streams, and the messages queued for it.
 */
public interface SessionInfo {

    String getId();

    boolean isStreaming();

    Queue<Message> getQueue();

    /**
     * Hands a message of its queue to the session.
     */
    void dispatch(Message message);

    /**
     * Lets the session go of a shared subscription that has been disposed.
     */
    void release(String subKey);
}
