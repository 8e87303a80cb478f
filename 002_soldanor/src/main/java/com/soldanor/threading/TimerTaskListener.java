package com.soldanor.threading;

/**
 * Notified when a {@link TimeoutTask} runs, with the time since its start.
 */
interface TimerTaskListener {

	void onTaskRun(long elapsedMillis, long now, TimeoutTask task);
}
