package com.soldanor.dispatch;

import com.soldanor.metadata.exceptions.TaskException;

/**
 * A task run under the lock of a session's task queue: at once when the lock is free, otherwise by
 * the holder of the lock when it leaves it.
 */
public interface QueuedTask {
    void process() throws TaskException;
}
