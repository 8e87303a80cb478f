package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Timer;

import org.junit.jupiter.api.Test;

import com.soldanor.diff.Request;
import com.soldanor.kernel.subscription.ItemTable;

/**
 * A pending delivery: subscribing a request starts its session and completes the request on the
 * flush; start waits until the delivery is reset; a closed delivery is no longer active.
 */
class PendingDeliveryTest {

    @Test
    void subscribeStartsTheSessionAndStartWaitsForTheReset() throws Exception {
        Timer timer = new Timer(true);
        Session session = new Session("S1", timer);
        PendingDelivery delivery = new PendingDelivery(new ItemTable(null), session);
        Request request = new Request(1L, true, null, null) {
            @Override
            public long sortKey() {
                return 1L;
            }
        };

        delivery.subscribe(request);
        assertTrue(session.state.isRunning());
        assertTrue(request.isCompleted());

        delivery.scheduleTimeout(System.currentTimeMillis() + 60_000L);
        Thread resetter = new Thread(delivery::reset);
        resetter.start();
        delivery.start();
        resetter.join();
        assertTrue(delivery.isReady());

        assertTrue(delivery.isActive());
        delivery.close();
        assertFalse(delivery.isActive());
        timer.cancel();
    }
}
