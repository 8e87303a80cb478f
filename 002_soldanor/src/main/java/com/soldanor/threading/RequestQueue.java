/*
 * Tracks waiting threads in two ways. PendingCompletion entries sit in a slot pool, reached
 * through the enqueueIn and dequeueFrom bridges, and wakeExpired replaces those that have waited
 * past maxWaitMillis. Separately, acquire and release wrap a caller's Semaphore and record the
 * start times of blocked callers for getOldestWaitMillis.
 */
package com.soldanor.threading;

import com.soldanor.concurrent.Slot;
import com.soldanor.concurrent.SlotPool;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

	private static final CompletableFuture<Void> pendingSignal = new CompletableFuture<Void>();

	private static final CompletableFuture<Void> completedSignal = CompletableFuture.completedFuture(null);

	private final Long maxWaitMillis;

	private final ConcurrentLinkedQueue<Long> waitStartTimes;

	private final AtomicInteger pendingCount = new AtomicInteger(0);

	private final SlotPool<PendingCompletion> waiters;

	private final AtomicInteger size;

	/**
	 * Stays false until the first enqueue, so getSize and getLongestWait report 0 and wakeExpired
	 * does nothing before that.
	 */
	private volatile boolean active;

	public RequestQueue(Long maxWaitMillis) {
		this.waitStartTimes = new ConcurrentLinkedQueue<Long>();
		this.waiters = new SlotPool<PendingCompletion>();
		this.size = new AtomicInteger(0);
		this.active = false;
		// A null or non-positive limit becomes null, which turns wakeExpired off; 0 gives null and
		// 500 stays 500.
		this.maxWaitMillis = maxWaitMillis != null && maxWaitMillis.longValue() > 0 ? new Long(maxWaitMillis
				.longValue()) : null;
	}

	private Slot enqueue(PendingCompletion rr) {
		if (!active) {
			active = true;
		}
		this.size.incrementAndGet();
		return waiters.add(rr);
	}

	private PendingCompletion dequeue(Slot slot) {
		assert active;
		assert slot != null;
		assert slot.getOwner() == this.waiters;
		PendingCompletion rr = (PendingCompletion) slot.remove();
		assert rr != null;
		this.size.decrementAndGet();
		return rr;
	}

	public int getSize() {
		if (active) {
			int result = size.get();
			assert result >= 0;
			return result;
		}
		return 0;
	}

	public long getLongestWait() {
		if (active) {
			PendingCompletion oldest = waiters.peek();
			return oldest != null ? oldest.getWaitMillis() : 0L;
		}
		return 0L;
	}

	public void wakeExpired() {
		if (maxWaitMillis == null) {
			return;
		}
		if (!active) {
			return;
		}

		PendingCompletion latest = null;
		while (true) {
			PendingCompletion candidate = waiters.peek();
			if (candidate == null) {
				break;
			}
			// Seeing the same head twice means attemptReplace left it in place, so the loop stops
			// instead of spinning.
			if (candidate == latest) {
				assert false;
				break;
			}

			// Take care of the candidates that have been waiting for too long
			if (candidate.getWaitMillis() < maxWaitMillis) {
				break;
			}
			latest = candidate;
			// With a limit of 1000, a head that has waited 1200 ms is replaced and the next head
			// is checked; a false result ends the pass.
			if (!PendingCompletion.attemptReplace(candidate)) {
				break;
			}
		}
	}

	public void acquire(Semaphore concurrencyLimit) {
			if (concurrencyLimit.tryAcquire(1)) {
				return;
			}
			waitStartTimes.add(System.currentTimeMillis());
			try {
				concurrencyLimit.acquire();
			} catch (InterruptedException ie) {
				// An interrupted caller goes on without a permit, so the count makes the matching
				// release skip returning one.
				pendingCount.incrementAndGet();
			}
			waitStartTimes.poll();
	}

	public void release(Semaphore concurrencyLimit) {
		while (true) {
			int currentSize = pendingCount.get();
			if (currentSize <= 0) {
				break;
			}
			// Uses up one owed count instead of releasing, and retries if another thread changed
			// the count first.
			if (pendingCount.compareAndSet(currentSize, currentSize - 1)) return;
		}

		concurrencyLimit.release();
	}

	public Long getOldestWaitMillis() {
		Long startTime = waitStartTimes.peek();
		return startTime == null ? null : System.currentTimeMillis() - startTime;
	}

	static Slot enqueueIn(RequestQueue queue, PendingCompletion rr) {
		return queue.enqueue(rr);
	}

	static Long getMaxWaitMillis(RequestQueue queue) {
		return queue.maxWaitMillis;
	}

	static CompletableFuture getPendingSignal() {
		return pendingSignal;
	}

	static CompletableFuture getCompletedSignal() {
		return completedSignal;
	}

	static PendingCompletion dequeueFrom(RequestQueue queue, Slot slot) {
		return queue.dequeue(slot);
	}
}
