package com.soldanor.util.threading;

/**
 * Receives the load that a performance collector measures.
 */
public interface LoadListener {
	/**
	 * A task took <code>load</code> ms.
	 */
	void onLoad(long load);

	/**
	 * <code>pending</code> tasks wait, the oldest for <code>peak</code> ms.
	 */
	void onPending(int pending, long peak);
}
