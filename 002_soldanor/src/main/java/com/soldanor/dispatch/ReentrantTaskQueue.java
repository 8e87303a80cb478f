/*
 * Backs LockedTaskQueue with one fair ReentrantLock; both release hooks call unlock, so each needs
 * a prior acquisition by the same thread.
 */
package com.soldanor.dispatch;

import java.util.concurrent.locks.ReentrantLock;

class ReentrantTaskQueue extends LockedTaskQueue
{
	final ServerContext			owner3;
	private final ReentrantLock	fairLock	= new ReentrantLock(true);

	ReentrantTaskQueue(ServerContext owner) {
		super(owner);
		owner3 = owner;
	}

	@Override
	protected void lock2() {
		fairLock.lock();
	}

	@Override
	protected void releaseLock() {
		fairLock.unlock();
	}

	@Override
	protected boolean tryLock2() {
		return fairLock.tryLock();
	}

	@Override
	protected void unlock2() {
		fairLock.unlock();
	}
}
