package com.soldanor.util.threading;

import com.soldanor.core.threading.TaskTimer;

import java.util.concurrent.atomic.LongAdder;

/**
 * Adds up the times that the pools' tasks spend: the primary helper their run times,
 * the secondary one their queue times.
 */
public class ExecutionHelper {

	private static final ExecutionHelper primary = new ExecutionHelper();

	private static final ExecutionHelper secondary = new ExecutionHelper();

	private final LongAdder count = new LongAdder();

	private final LongAdder total = new LongAdder();

	public static ExecutionHelper primary() {
		return primary;
	}

	public static ExecutionHelper secondary() {
		return secondary;
	}

	/**
	 * @return a timer for one task, which adds its time here
	 */
	public TaskTimer createTimer() {
		return new TaskTimer(this);
	}

	/**
	 * Adds the time of one task.
	 */
	public void add(long millis) {
		count.increment();
		total.add(millis);
	}
}
