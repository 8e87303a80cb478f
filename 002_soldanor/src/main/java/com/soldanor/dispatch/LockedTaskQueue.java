package com.soldanor.dispatch;

import java.util.LinkedList;

import com.soldanor.metadata.exceptions.ServerException;
import com.soldanor.metadata.exceptions.TaskException;

/**
 * Inheritance:
 * 
 * ReentrantTaskQueue extends LockedTaskQueue
 * 
 **/

public abstract class LockedTaskQueue 
{
	final ServerContext owner;
	private LinkedList<QueuedTask> pending;
	private static final String logTag = initLogTag();
	
	protected LockedTaskQueue(ServerContext owner) {
		this.owner = owner;
	}
	
	protected abstract void lock2();
	
	protected abstract void releaseLock();

	protected abstract boolean tryLock2();

	protected abstract void unlock2();
	
	public void enter() throws ServerException {
		lock2();
	}
	
	// runs the task at once when the lock is free, otherwise queues it for drain()
	public void enqueue(QueuedTask task) throws TaskException {
		synchronized (this) {
			if (!tryLock2()) {
				if (pending == null)
					pending = new LinkedList<QueuedTask>();
				pending.add(task);
				return;
			}
		}
		try {
			task.process();
		}
		finally {
			unlock2();
		}
		// tasks queued while this one ran are run as when a holder leaves
		synchronized (this) {
			if (pending == null || pending.isEmpty())
				return;
		}
		lock2();
		drain();
	}
	
	public void drain() throws TaskException {
		synchronized (this) {
			releaseLock();
			if (pending != null && !pending.isEmpty()) {
				if (!tryLock2())
					return;
			}
			else
				return;
		}
		for (;;) {
			QueuedTask task;
			synchronized (this) {
				if (pending == null || pending.isEmpty()) {
					// released while holding the monitor, so no task can be queued unseen
					unlock2();
					return;
				}
				task = pending.removeFirst();
			}
			try {
				task.process();
			}
			catch (TaskException e) {
				unlock2();
				assert false;
				throw e;
			}
			catch (RuntimeException e) { // continue
				ServerContext.getEnvironment(owner).getLogger().logError(logTag, e);
			}
			catch (Error e) { // continue
				ServerContext.getEnvironment(owner).getLogger().logError(logTag, e);
			}
		}
	}
	
	private static String initLogTag() {
		char[] chars = "".toCharArray();
		int[] mask = {57, 63, 68, 102, 13, 23, 32};
		for (int i = 0; i < chars.length; i ++)
			chars[i] ^= 71 ^ mask[i % 7];
		return new String(chars).intern();
	}
}
