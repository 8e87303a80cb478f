package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drains a {@link NodeTable} while workers use it, and ends once the workers that started
 * have all finished, no more have started for a round, and the table is empty.
 */
class DrainWorker implements Runnable {

    private static final long ROUND_MILLIS = 100;

    final NodeTable registry;
    final AtomicInteger startCount;
    final AtomicInteger finishCount;

    DrainWorker(NodeTable registry, AtomicInteger startCount, AtomicInteger finishCount) {
        this.registry = registry;
        this.startCount = startCount;
        this.finishCount = finishCount;
    }

    @Override
    public void run() {
        int lastStarted = -1;
        while (true) {
            try {
                Thread.sleep(ROUND_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            int drained = registry.drain();
            int started = startCount.get();
            int finished = finishCount.get();
            int size = registry.size();
            System.out.println("started " + started + ", finished " + finished + ", drained " + drained + ", held " + size);
            if (started > 0 && started == lastStarted && finished == started && size == 0) {
                return;
            }
            lastStarted = started;
        }
    }
}
