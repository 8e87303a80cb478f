package com.soldanor.push;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.engine.metadata.StateException;
import com.soldanor.reflect.TaskQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The session manager's timers tell a session of its expiry and ticks, and its retry task retries
 * the session once it can and then leaves the queue.
 */
class SessionTimersTest {

    static class Handler implements SessionHandler {
        final List<String> calls = new ArrayList<String>();
        Boolean canRetry = false;

        public void expire(long timestamp, boolean forced) {
            calls.add("expire " + timestamp + " " + forced);
        }

        public void tick(long timestamp, boolean forced) {
            calls.add("tick " + timestamp + " " + forced);
        }

        public boolean canRetry(boolean queued) throws StateException {
            if (canRetry == null) {
                throw new StateException("closed");
            }
            return canRetry;
        }

        public void retry() {
            calls.add("retry");
        }
    }

    @Test
    void timersForwardExpiryAndTicks() {
        Handler handler = new Handler();
        SessionManager manager = new SessionManager(new TaskQueue());
        manager.expiryListener(handler).onTime(10);
        manager.tickListener(handler).onTime(20);
        assertEquals(List.of("expire 10 false", "tick 20 false"), handler.calls);
    }

    @Test
    void retryWaitsUntilTheSessionCanRetryAndRunsOnce() {
        Handler handler = new Handler();
        TaskQueue queue = new TaskQueue();
        new SessionManager(queue).retry(handler, "retry");

        queue.runAll();
        handler.canRetry = null;
        queue.runAll();
        assertEquals(List.of(), handler.calls);

        handler.canRetry = true;
        queue.runAll();
        queue.runAll();
        assertEquals(List.of("retry"), handler.calls);
    }
}
