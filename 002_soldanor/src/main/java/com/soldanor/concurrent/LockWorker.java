/*
 * Stress-test task that counts itself as started, then acquires tickets for keys 0 to 49 from a
 * shared NodeTable. It holds them for about ten milliseconds, releases each through await(true),
 * and counts itself as finished.
 */
package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

class LockWorker implements Runnable {

    final AtomicInteger startCount;
    final NodeTable registry;
    final AtomicInteger finishCount;

    LockWorker(AtomicInteger startCount,
                NodeTable registry,
                AtomicInteger finishCount) {
        this.startCount = startCount;
        this.registry = registry;
        this.finishCount = finishCount;
    }


    @Override
    public void run() {
        startCount.incrementAndGet();

        int[] buffer = LockHandle.getBuffer();

        // One ticket per key; the array length sets the bounds of both the acquire loop and the
        // release loop.
        Ticket[] myResources = new Ticket[50];
        for (int i = 0; i < myResources.length; i++) {
            myResources[i] = registry.acquire(i);
            if (buffer == null) break;
        }

        // hold resources
        try {
            // An interrupt only cuts the hold short, and the release loop still runs.
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }

        // release
        for (int i = 0; i < myResources.length; i++) {
            myResources[i].await(true);
            if (buffer == null) break;
        }
        finishCount.incrementAndGet();
    }
}
