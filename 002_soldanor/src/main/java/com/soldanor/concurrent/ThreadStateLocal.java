/*
 * ThreadLocal that builds a ThreadState for the owning PerThreadStatistics the first time each
 * thread calls get.
 */
package com.soldanor.concurrent;

class ThreadStateLocal extends ThreadLocal<ThreadState> {

    final PerThreadStatistics owner;

    ThreadStateLocal(PerThreadStatistics owner) {
        this.owner = owner;
    }

    @Override
    protected ThreadState initialValue() {
        return new ThreadState(this.owner, null);
    }
}
