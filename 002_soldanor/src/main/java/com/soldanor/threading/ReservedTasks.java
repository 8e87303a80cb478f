package com.soldanor.threading;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tasks of a managed pool that have run but have not ended yet.
 */
final class ReservedTasks {
	private final AtomicInteger pending = new AtomicInteger();
	private final ConcurrentLinkedQueue<Long> startTimes = new ConcurrentLinkedQueue<Long>();
	private volatile int peak;

	/**
	 * Counts a task that began.
	 */
	void begin() {
		startTimes.add(System.currentTimeMillis());
		int now = pending.incrementAndGet();
		synchronized (this) {
			if (now > peak) {
				peak = now;
			}
		}
	}

	/**
	 * Counts a task that ended.
	 */
	void end() {
		startTimes.poll();
		pending.decrementAndGet();
	}

	/**
	 * @return the tasks begun and not ended
	 */
	int getPending() {
		return pending.get();
	}

	/**
	 * @return the most tasks pending at once since the last {@link #resetPeak()}
	 */
	long getPeak() {
		return peak;
	}

	/**
	 * Starts a new period for {@link #getPeak()}.
	 */
	void resetPeak() {
		peak = pending.get();
	}

	/**
	 * @return how long the oldest pending task has been pending, or null if none is
	 */
	Long getOldestPendingMillis() {
		Long start = startTimes.peek();
		return start == null ? null : System.currentTimeMillis() - start;
	}
}
