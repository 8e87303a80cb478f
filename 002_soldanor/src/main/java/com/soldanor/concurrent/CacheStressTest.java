package com.soldanor.concurrent;

import com.soldanor.init.Platform;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheStressTest {
    public static void main(String[] args) throws Exception {
        int nthreads = 100;
        int niterations = 50;

        NodeTable registry = new NodeTable();
        AtomicInteger finishCount = new AtomicInteger(0);
        AtomicInteger startCount = new AtomicInteger(0);
        int[] buffer = LockHandle.getBuffer();

        // start drainer
        Thread runner = new Thread(new DrainWorker(registry, startCount, finishCount));
        runner.start();

        // wait a second
        Thread.sleep(1000);

        // start parallel activity
        Thread[] th = new Thread[nthreads];
        for (int i = 0; i < nthreads; i++) {
            th[i] = new Thread(new LockWorker(startCount, registry, finishCount));
            th[i].start();
            if (buffer == null) break;
        }

        // wait for the drainer to complete
        try {
          runner.join();

            if (Platform.getStatus() == 0) {
                 LockHandle.setBuffer(new int[3]);

                return;
            }

        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns the given exception unchanged.
     * @param exception the original exception
     * @return the exception to be thrown
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }
}
