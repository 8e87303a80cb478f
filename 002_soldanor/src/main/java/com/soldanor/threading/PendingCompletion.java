package com.soldanor.threading;

import com.soldanor.concurrent.Slot;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link Sampler} of a thread that waits in a {@link RequestQueue} from its creation until it is
 * flushed, or woken by the queue when it has waited too long.
 */
class PendingCompletion extends Sampler {

	private final RequestQueue queue;

	private final TimedThread thread;

	private final long startTime = System.currentTimeMillis();

	private final AtomicReference<CompletableFuture> signal = new AtomicReference<CompletableFuture>(RequestQueue.getPendingSignal());

	private final Slot slot;

	PendingCompletion(RequestQueue queue, TimedThread thread) {
		this.queue = queue;
		this.thread = thread;
		this.slot = RequestQueue.enqueueIn(queue, this);
	}

	long getWaitMillis() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Leaves the queue, unless the queue has already woken the thread.
	 */
	@Override
	public void flush() {
		complete();
	}

	private boolean complete() {
		if (!signal.compareAndSet(RequestQueue.getPendingSignal(), RequestQueue.getCompletedSignal())) {
			return false;
		}
		RequestQueue.dequeueFrom(queue, slot);
		return true;
	}

	/**
	 * Takes the waiting thread out of the queue and interrupts it.
	 * @return false if it had already left
	 */
	static boolean attemptReplace(PendingCompletion waiting) {
		if (!waiting.complete()) {
			return false;
		}
		waiting.thread.interrupt();
		return true;
	}
}
