package com.soldanor.util.sync;

/**
 * The queue limit of a dispatch pool, as its views report it.
 */
public interface Dispatcher {
	/**
	 * @return whether the queue has a maximum length
	 */
	boolean isBounded();

	/**
	 * @return whether the pool queues tasks at all
	 */
	boolean isEnabled();

	/**
	 * @return the maximum length of the queue, when bounded
	 */
	long getMaxQueueSize();

	/**
	 * Records the current length of the queue.
	 */
	void updateCount(int count);

	/**
	 * @return the last recorded length of the queue, or -1 before any
	 */
	long getLastQueueSize();
}
