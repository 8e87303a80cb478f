/*
 * Tests that a dispatcher retries a failed send after the configured delay, queued on the timer
 * among other delayed sends by due time. Message a fails once and is retried after 300 ms, c is
 * delayed 100 ms, and b goes out at once. The expected order is therefore b, c, a.
 */
package com.soldanor.mpn.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DispatcherTest {

    @Test
    void aFailedSendIsRetriedAfterItsDelayBehindWhatIsDueBefore() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        // A one-element array lets the lambda flip the flag, so only the first attempt at a fails.
        boolean[] failed = {false};
        // A daemon timer cannot keep the JVM alive, and the finally block cancels it in any case.
        Timer timer = new Timer(true);
        try {
            Dispatcher dispatcher = new Dispatcher(message -> {
                if (message.equals("a") && !failed[0]) {
                    failed[0] = true;
                    throw new IllegalStateException("not connected");
                }
                sent.add(message);
                threads.add(Thread.currentThread());
                done.countDown();
            }, timer, 300);

            dispatcher.send("a"); // fails: retried in 300 ms
            dispatcher.sendLater("c", 100);
            dispatcher.send("b");
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(List.of("b", "c", "a"), sent);
            // b is sent on the calling thread, while c and the retried a both run later on the
            // timer's single thread.
            assertEquals(Thread.currentThread(), threads.get(0));
            assertEquals(threads.get(1), threads.get(2)); // the timer's thread
            assertTrue(threads.get(2) != Thread.currentThread());
        } finally {
            timer.cancel();
        }
    }
}
