/*
 * Checks that binding a SessionCore to a no-op connection subscribes each item named in the trace
 * flags' subscription exactly once. It also checks that ActivityCounter.ACTIVE goes up by one
 * while those items exist, and returns to its baseline once both items are removed.
 */
package com.soldanor.client.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.client.session.Connection;
import com.soldanor.client.session.DelayListener;
import com.soldanor.client.session.SessionEndpoint;
import com.soldanor.component.channel.ChannelTarget;
import com.soldanor.component.monitor.counters.ActivityCounter;
import com.soldanor.dispatch.Item;
import com.soldanor.dispatch.ItemManager;
import com.soldanor.dispatch.Subscription;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.engine.transport.BindingState;
import com.soldanor.net.channel.Disposable;
import com.soldanor.subscription.Context;

import org.junit.jupiter.api.Test;

/**
 * The core of a session joins its items and its connection: the first binding subscribes the items
 * of the session's subscription, and their flow is counted.
 */
class SessionCoreJoinTest {

    @Test
    void theFirstBindingSubscribesTheItemsAndTheirFlowIsCounted() throws Exception {
        ItemManager items = new ItemManager(null, null);
        // The counter is static, so the test reads a baseline first and asserts only deltas from
        // it.
        long active = ActivityCounter.ACTIVE.get();
        SessionCore core = new SessionCore(items, new TestConnection());
        TraceFlags flags = new TraceFlags(new Subscription(new String[] {"a", "b"}), null);

        core.bind(null, null, flags, null, false);
        // The second bind passes true where the first passed false, yet the item list stays at two
        // entries for names "a" and "b".
        core.bind(null, null, flags, null, true); // bound again: nothing subscribed twice
        assertEquals(2, items.getItems().size());
        // The two items together add one to the counter, not one each.
        assertEquals(active + 1, ActivityCounter.ACTIVE.get());

        // Index 0 is used twice because each removal shrinks the list, so the second call takes
        // the item that was at index 1.
        items.remove(items.getItems().get(0), true);
        items.remove(items.getItems().get(0), true);
        // The counter is back at the baseline only after both items are gone.
        assertEquals(active, ActivityCounter.ACTIVE.get());
    }

    /**
     * Every method is a no-op or returns null, false or zero, so the assertions reflect only what
     * SessionCore does with its ItemManager.
     */
    private class TestConnection implements Connection {
        @Override
        public void setDelayListener(DelayListener listener) {
        }

        @Override
        public BindingState getBinding() {
            return null;
        }

        @Override
        public TraceFlags getTraceFlags() {
            return null;
        }

        @Override
        public boolean isPolling() {
            return false;
        }

        @Override
        public long getKeepaliveMillis() {
            return 0L;
        }

        @Override
        public void setContext(Context context) {
        }

        @Override
        public void setDisposable(Disposable callback) {
        }

        @Override
        public void bind(ChannelTarget target, SessionEndpoint endpoint, String sessionId) {
        }

        @Override
        public void push(Item item, long joinValue) {
        }

        @Override
        public void close() {
        }
    }
}
