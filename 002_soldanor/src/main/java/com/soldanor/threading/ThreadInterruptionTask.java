/*
 * Timer task that interrupts a thread whose timeout has run out, first logging a warning with the
 * thread's name, optional label and timeout when a logger is set.
 */
package com.soldanor.threading;

import com.soldanor.init.ProxyLogger;

import java.util.TimerTask;

/**
 * Interrupts a thread whose timeout, set with {@link ThreadTimeoutScheduler}, has expired.
 */
class ThreadInterruptionTask extends TimerTask {

	private final ThreadTimeoutScheduler scheduler;

	private final Thread target;

	private final String name;

	private final long timeoutMillis;

	private final ProxyLogger logger;

	ThreadInterruptionTask(ThreadTimeoutScheduler scheduler, Thread target, String name, long timeoutMillis, ProxyLogger logger) {
		this.scheduler = scheduler;
		this.target = target;
		this.name = name;
		this.timeoutMillis = timeoutMillis;
		this.logger = logger;
	}

	@Override
	public void run() {
		// The entry is removed only if the pending map still pairs the target with this very task,
		// so a cancelled or replaced timeout leaves the thread alone.
		if (!ThreadTimeoutScheduler.pendingOf(scheduler).remove(target, this)) {
			return;
		}
		if (logger != null) {
			logger.warn("Interrupting thread " + target.getName() + (name != null ? " (" + name + ")" : "") + " after " + timeoutMillis + " ms");
		}
		target.interrupt();
	}
}
