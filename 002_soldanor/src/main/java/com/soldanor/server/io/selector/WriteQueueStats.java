package com.soldanor.server.io.selector;

/**
 * The write queue of a {@link SelectorPool} at one moment: how many writes wait, and for how long
 * the oldest has waited.
 */
public class WriteQueueStats {
	public final int queued;
	public final long waitMillis;

	public WriteQueueStats(int queued, long waitMillis) {
		this.queued = queued;
		this.waitMillis = waitMillis;
	}
}
