package com.soldanor.reflect.threading;

/**
 * A task handed to a pool, whose work runs in {@link #fire()} when the pool runs it.
 */
public abstract class DeferredTask implements Runnable {

	/**
	 * Whether the pool that runs the task ends it with its run (a pool that is not async).
	 */
	protected final boolean strict;

	protected DeferredTask(boolean strict) {
		this.strict = strict;
	}

	public abstract void fire();

	@Override
	public final void run() {
		fire();
	}
}
