package com.soldanor.dispatch;

/**
 * The throttling of a session's updates.
 */
public class ThrottleHandle {
	private volatile boolean paused;

	public boolean isPaused() {
		return paused;
	}
}
