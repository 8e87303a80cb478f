package com.soldanor.push;

import com.soldanor.engine.metadata.StateException;

/**
 * A session of the push layer, as its timers and retries drive it.
 */
public interface SessionHandler {

    /** The session's time is up; forced when it must end whatever its state. */
    void expire(long timestamp, boolean forced);

    void tick(long timestamp, boolean forced);

    boolean canRetry(boolean queued) throws StateException;

    void retry();
}
