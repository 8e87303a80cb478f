package com.soldanor.threading;

/**
 * Receives the times that a {@link TimedThread} records.
 */
public interface TimingStat {

	void record(long millis, long time, Object source);

	/**
	 * Called when the thread ends.
	 */
	void close();
}
