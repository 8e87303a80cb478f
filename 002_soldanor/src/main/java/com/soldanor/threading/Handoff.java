/*
 * Lets a requesting thread hand a cancellation or an exception to a waiting thread and block until
 * it is taken. cancel and fail store their value, release requestSignal, then block on
 * workerSignal, which await and awaitTimeout release in a finally block once they have consumed
 * the value.
 */
package com.soldanor.threading;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Handoff<EXC extends Throwable> {

	private Semaphore requestSignal = new Semaphore(0);
	private Semaphore workerSignal = new Semaphore(0);

	private volatile boolean cancelled = false;
	private volatile EXC failure = null;
	
	public Handoff() {
	}
	
	public boolean cancel() {
		cancelled = true;
		requestSignal.release();
		workerSignal.acquireUninterruptibly();
		// True only if rethrowIfFailed in the waiter has cleared the flag.
		return ! cancelled;
	}

	public boolean fail(EXC failure) {
		this.failure = failure;
		requestSignal.release();
		workerSignal.acquireUninterruptibly();
		// True once the waiter has thrown the failure and cleared it.
		return this.failure == null;
	}

	
	public void await() throws EXC {
		try {
			requestSignal.acquireUninterruptibly();
			rethrowIfFailed();
		} finally {
			workerSignal.release();
		}
	}
	
	public boolean awaitTimeout(long timeoutMillis) throws EXC {
		boolean done = false;
		try {
			if (requestSignal.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS) == true) {
				rethrowIfFailed();
				done = true;
			}
		} catch (InterruptedException ie) {
			// ignore
		} finally {
			workerSignal.release();
		}
		return done;
	}
	
	private void rethrowIfFailed() throws EXC {
		if (failure != null) {
			EXC r = failure;
			failure = null;
			throw r;
		}
		assert cancelled;
		cancelled = false;
	}
}
