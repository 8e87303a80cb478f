package com.soldanor.core.threading;

import com.soldanor.util.threading.ExecutionHelper;

/**
 * Times one task: the last recorded time is added to the helper when the task completes,
 * or when it is recorded after completion.
 */
public class TaskTimer {

	private final ExecutionHelper helper;

	private long millis = -1;

	private boolean complete;

	public TaskTimer(ExecutionHelper helper) {
		this.helper = helper;
	}

	public synchronized void record(long millis, long time, Object task) {
		if (complete) {
			helper.add(millis);
		} else {
			this.millis = millis;
		}
	}

	public synchronized void complete() {
		if (!complete) {
			complete = true;
			if (millis >= 0) {
				helper.add(millis);
			}
		}
	}
}
