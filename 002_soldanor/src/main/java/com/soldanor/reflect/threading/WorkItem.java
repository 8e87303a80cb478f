package com.soldanor.reflect.threading;

/**
 * A piece of work that a {@link Worker} runs through {@link #process()}.
 */
public abstract class WorkItem implements Runnable {

	public abstract void process();

	@Override
	public final void run() {
		process();
	}
}
