package com.soldanor.util.threading;

/**
 * A task handed to a pool, which runs it through {@link #execute()}.
 */
public abstract class QueuedTask implements Runnable {

	public abstract void execute();

	@Override
	public final void run() {
		execute();
	}
}
