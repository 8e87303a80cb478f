/*
 * Tests BoundedExecutor and ManagedExecutor through the AbstractPoolView that the JMX bean reads,
 * and BlockingTaskQueue's handling of interrupted readers. Latches hold the worker threads busy,
 * so the thread and queue counts are fixed when they are asserted, and are released before each
 * pool is closed. await turns a timeout or an interrupt into a test failure, and blocker builds
 * the task that signals its start and then holds its thread.
 */
package com.soldanor.threading.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.reflect.threading.StageType;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.threading.AbstractPoolView;
import com.soldanor.util.threading.PoolConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Dispatch pools run their tasks on their own threads and report them as the JMX ThreadPool bean reads them.
 */
class DispatchPoolTest {

    /**
     * Wraps the checked InterruptedException in AssertionError, so it can be called from Runnable
     * lambdas that can't throw it.
     */
    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts down started as soon as it runs, then keeps its worker thread until release opens, or
     * fails after 5 s.
     */
    private static Runnable blocker(CountDownLatch started, CountDownLatch release) {
        return () -> {
            started.countDown();
            await(release);
        };
    }

    @Test
    void runsTasksAndReportsThem() throws Exception {
        // As the assertions below show, 2 is the thread maximum, 1 the minimum and 5 the queue
        // bound.
        BoundedExecutor pool = new BoundedExecutor(new PoolConfig("EVENTS", StageType.EVENTS), 2, 1, null, 5, 1000L, null);
        AbstractPoolView view = pool.getView();
        CountDownLatch started = new CountDownLatch(2);
        CountDownLatch release = new CountDownLatch(1);
        // One-element arrays carry values out of the worker; they are read after await(started),
        // whose countDown happens before the await returns, so the writes are visible.
        AbstractDispatchPool[] seen = new AbstractDispatchPool[1];
        ThreadGroup[] group = new ThreadGroup[1];

        pool.execute(() -> {
            seen[0] = AbstractDispatchPool.currentPool();
            group[0] = Thread.currentThread().getThreadGroup();
            started.countDown();
            await(release);
        });
        pool.execute(blocker(started, release));
        // With both threads held, the third task can only queue, which fixes the counts below at 2
        // running, 0 waiting and 1 queued.
        await(started);
        CountDownLatch last = new CountDownLatch(1);
        pool.execute(last::countDown);

        assertSame(pool, seen[0]);
        assertSame(view.getThreadGroup(), group[0]);
        assertEquals("EVENTS", view.getName());
        assertTrue(view.matches(StageType.EVENTS));
        assertEquals(2, view.getMaxThreads());         // MaxThreads
        assertEquals(1, view.getMinThreads());         // MaxFreeThreads
        assertEquals(2, view.getThreadCount());        // CurrentThreads
        assertEquals(2, view.getRunning());            // ActiveThreads
        assertEquals(0, view.getWaiting());            // WaitingThreads
        assertEquals(1, view.computeQueueSize());      // Queue
        assertTrue(view.isQueueBounded());
        assertEquals(5, view.getMaxQueueSize());       // MaxQueue
        assertEquals(1, view.getLastQueueSize());      // AggregatedQueue
        assertTrue(view.getQueueWaitMillis() >= 0);    // CurrQueueWaitMillis
        assertTrue(view.isActive());
        assertFalse(view.isClosed());

        release.countDown();
        // last can only count down once a held thread is freed, so the queue is empty before close
        // and after it.
        await(last);
        pool.close();
        assertTrue(view.isClosed());
        assertEquals(0, view.computeQueueSize());
    }

    @Test
    void refusesTasksPastTheBacklogAndWhenClosed() {
        // One thread and a queue bound of 1: the blocker takes the thread, the empty task fills
        // the queue, and the third submission at the assertion is refused.
        BoundedExecutor pool = new BoundedExecutor(new PoolConfig("SMALL", null), 1, 1, null, 1, null, null);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        pool.execute(blocker(started, release));
        await(started);
        pool.execute(() -> { });

        assertThrows(RejectedExecutionException.class, () -> pool.execute(() -> { }));
        // A PoolConfig with a null stage type matches OTHER.
        assertTrue(pool.getView().matches(StageType.OTHER));

        release.countDown();
        pool.close();
        // After close, even an empty queue refuses new tasks.
        assertThrows(RejectedExecutionException.class, () -> pool.execute(() -> { }));
    }

    @Test
    void keepsRunningAfterAFailedTask() {
        // A null queue bound leaves the queue unbounded, as the last assertion shows.
        BoundedExecutor pool = new BoundedExecutor(new PoolConfig("FAILING", null), 1, 1, null, null, null, null);
        pool.execute(() -> {
            throw new IllegalStateException("expected by the test");
        });
        CountDownLatch next = new CountDownLatch(1);
        pool.execute(next::countDown);
        // next runs and the thread count stays 1, so the exception thrown by the first task didn't
        // end the single worker.
        await(next);
        assertEquals(1, pool.getView().getThreadCount());
        assertFalse(pool.getView().isQueueBounded());
        pool.close();
    }

    @Test
    void managedPoolGrowsToItsMaximumAndQueuesPastIt() {
        // The pool grows to its maximum of 2 threads for the two blockers; the third task then
        // finds no free thread and queues.
        ManagedExecutor pool = new ManagedExecutor(new PoolConfig("MANAGED", null), 2, 0, null, null, null, 60000L, null);
        AbstractPoolView view = pool.getView();
        CountDownLatch started = new CountDownLatch(2);
        CountDownLatch release = new CountDownLatch(1);
        pool.execute(blocker(started, release));
        pool.execute(blocker(started, release));
        await(started);
        CountDownLatch last = new CountDownLatch(1);
        pool.execute(last::countDown);

        assertEquals(2, view.getThreadCount());
        // The difference between computeQueueSize and getPendingTasks is 1: the third task, which
        // found both threads busy.
        assertEquals(1, view.computeQueueSize() - view.getPendingTasks());
        assertTrue(view.isManaged());

        release.countDown();
        await(last);
        pool.close();
    }

    @Test
    void anInterruptedReaderLeavesTheOtherReaderWaitingForTheNextTask() throws Exception {
        // Two readers block in take; interrupting one must not wake or take anything from the
        // other, which then receives the next offered task.
        BlockingTaskQueue<String> queue = new BlockingTaskQueue<>();
        String[] taken = new String[1];
        Thread first = new Thread(() -> {
            try {
                taken[0] = queue.take();
            } catch (InterruptedException e) {
            }
        });
        first.start();
        waitUntilWaiting(first);
        Thread second = new Thread(() -> {
            try {
                queue.take();
            } catch (InterruptedException e) {
            }
        });
        second.start();
        waitUntilWaiting(second);
        second.interrupt();
        second.join(5000);
        // Gives a wrongly woken first reader time to leave WAITING before its state is checked.
        Thread.sleep(100);
        assertEquals(Thread.State.WAITING, first.getState());

        queue.offer("task");
        first.join(5000);
        assertEquals("task", taken[0]);
    }

    /**
     * Polls every 10 ms for up to 5 s and returns silently on timeout, leaving the later
     * assertions to fail.
     */
    private static void waitUntilWaiting(Thread thread) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (thread.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
