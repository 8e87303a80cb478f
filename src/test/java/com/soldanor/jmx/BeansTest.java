/*
 * Builds small BoundedExecutor pools and checks the ThreadPool and Load beans that read their
 * views and collectors, then the aggregation of ServerSampler values and ThreadStats. Rates and
 * averages are read after takeSample calls, so each test alternates real work, waits and samples.
 * await polls because pool threads finish on their own schedule.
 */
package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import com.soldanor.reflect.threading.StageType;
import com.soldanor.sampling.AggregatedStats;
import com.soldanor.sampling.SampleAggregator;
import com.soldanor.threading.scheduler.BoundedExecutor;
import com.soldanor.util.threading.PoolConfig;

/**
 * The rules of the ThreadPool and Load beans, of their samplers and gauges, over several samples.
 */
class BeansTest {

    /**
     * Passes the same count twice, and the Load test reads that count as the pool's total threads.
     */
    private static BoundedExecutor pool(String name, StageType stage, int threads) {
        return new BoundedExecutor(new PoolConfig(name, stage), threads, threads, null, null, null, null);
    }

    /**
     * Polls every 5 ms and fails the test after 5 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(5);
        }
    }

    @Test
    void threadPoolBeanAveragesAndRatesOverSamplesAndReportsTermination() throws Exception {
        BoundedExecutor pool = pool("P", StageType.EVENTS, 2);
        ThreadPool bean = ThreadPool.create(pool.getView());
        bean.attachQueuePerformanceCollector(pool.getQueueCollector());
        bean.attachExecPerformanceCollector(pool.getExecCollector());
        AtomicInteger terminations = new AtomicInteger();
        bean.setTerminationObserver(terminations::incrementAndGet);

        bean.takeSample();
        // A rate needs two samples, and the average time starts at 0.
        assertNull(bean.getThroughput(), "no rate before the second sample");
        assertEquals(0, bean.getAvgExecTimeMillis());

        // tasks run through the pool: their run times reach the bean
        CountDownLatch ran = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            pool.execute(() -> {
                sleep(20);
                ran.countDown();
            });
        }
        ran.await();
        await(() -> pool.getView().getRunning() == 0);
        // The two tasks slept 20 ms each in parallel and 20 more ms pass here, so at least 40 ms
        // lie between the samples and the rate for two tasks is at most 2 / 0.040 s = 50 per
        // second.
        Thread.sleep(20);
        bean.takeSample();
        assertTrue(bean.getAvgExecTimeMillis() >= 20, "" + bean.getAvgExecTimeMillis());
        double rate = bean.getThroughput();
        assertTrue(rate > 0 && rate <= 2 * 1000.0 / 40, "" + rate);

        // the average covers all the tasks since the start: (20 or more, twice, and 110) / 3
        pool.getExecCollector().record(110);
        bean.takeSample();
        assertTrue(bean.getAvgExecTimeMillis() >= 50, "" + bean.getAvgExecTimeMillis());
        assertEquals(0, terminations.get());

        pool.close();
        await(() -> pool.getView().getThreadCount() == 0);
        // The first sample after the pool lost all its threads calls the termination observer
        // once.
        bean.takeSample();
        assertEquals(1, terminations.get());
        // The test expects no queue wait, since each task found one of the two threads free.
        assertEquals(0, bean.getAvgQueueWaitMillis());
    }

    @Test
    void loadTotalsThePoolsAveragesTheirWaitsAndDropsATerminatedOne() throws Exception {
        BoundedExecutor a = pool("A", StageType.EVENTS, 2);
        BoundedExecutor b = pool("B", StageType.PUMP, 1);
        Load load = Load.create();
        load.attachThreadPool(a.getView());
        load.attachThreadPool(b.getView());
        load.attachQueuePerformanceCollector(b.getQueueCollector(), "B");
        // 2 threads in A plus 1 in B.
        assertEquals(3, load.getTotalPooledThreads());

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch hold = new CountDownLatch(1);
        b.execute(() -> {
            started.countDown();
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // B has one thread, held by the task above, so this empty task stays queued.
        b.execute(() -> {
        });
        started.await();
        // a thread counts as running until it has started
        await(() -> a.getView().getRunning() == 0 && b.getView().getRunning() == 1);
        // Active counts B's held thread and waiting counts A's two idle ones. The one queued task
        // belongs to B, a PUMP pool, so the EVENTS queue is 0.
        assertEquals(1, load.getActivePooledThreads());
        assertEquals(2, load.getWaitingPooledThreads());
        assertEquals(1, load.getTotalPoolQueue());
        assertEquals(1, load.getQueueStagePump());
        assertEquals(0, load.getQueueStageEvents());

        // B's head task waits: each sample records the wait so far, and B alone has a monitor
        Thread.sleep(30);
        load.takeSample();
        Thread.sleep(30);
        load.takeSample();
        int wait = load.getAveragePoolQueueWait();
        // Samples taken at about 30 and 60 ms of wait average at least (30 + 60) / 2 = 45.
        assertTrue(wait >= 45 && wait < 5000, "" + wait);
        hold.countDown();

        // a closed pool leaves the totals once it has no threads, and the pool list at the next sample
        a.close();
        await(() -> a.getView().getThreadCount() == 0);
        // A's two threads leave the total as soon as they end, without a sample.
        assertEquals(1, load.getTotalPooledThreads());
        // Sorted so the check does not depend on list order.
        assertEquals(List.of("A", "B"), load.getThreadPools().stream().sorted().toList());
        load.takeSample();
        assertEquals(List.of("B"), load.getThreadPools());
        b.close();
    }

    @Test
    void eventSamplersReportEachValueOnceAndTheStatsAddThemUp() {
        SampleAggregator pauses = new SampleAggregator();
        ServerSampler first = new ServerSampler(null);
        ServerSampler second = new ServerSampler(null);
        pauses.addSampler(first);
        pauses.addSampler(second);
        AggregatedStats stats = new AggregatedStats(pauses);
        // The listener feeds first, and each paused accept adds its value.
        SocketAcceptListener listener = new SocketAcceptListener(null, first);

        listener.onAcceptPaused(10);
        listener.onAcceptPaused(5);
        second.add(7);
        stats.sample();
        // 10 and 5 from the listener plus 7 added to second.
        assertEquals(22, stats.getLatest());
        stats.sample();
        // Values already reported are not counted again, so an empty interval gives 0.
        assertEquals(0, stats.getLatest());
        second.add(3);
        stats.sample();
        assertEquals(3, stats.getLatest());
        // 22 + 0 + 3.
        assertEquals(25, stats.getCumulative());
    }

    @Test
    void threadStatsAverageTheGrowthOfTheThreadsSeenTwice() {
        ThreadStats stats = new ThreadStats();
        stats.startSample();
        stats.add(1, 100);
        stats.endSample();
        // Thread 1 has no earlier value, so there is no growth yet.
        assertEquals(0, stats.getAverage());

        stats.startSample();
        stats.add(1, 130);
        stats.add(2, 500);
        stats.endSample();
        // Thread 1 grew from 100 to 130; thread 2 is new and left out, so the average is 30.
        assertEquals(30, stats.getAverage());

        stats.startSample();
        stats.add(1, 140);
        stats.add(2, 550);
        stats.endSample();
        // Thread 1 grew 10 and thread 2 grew 50: (10 + 50) / 2 = 30.
        assertEquals(30, stats.getAverage());
    }

    /**
     * Restores the interrupt flag instead of throwing from inside the pooled tasks.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
