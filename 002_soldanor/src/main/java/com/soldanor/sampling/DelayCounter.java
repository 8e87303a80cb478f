package com.soldanor.sampling;

/**
 * Adds up delays, in milliseconds.
 */
public class DelayCounter extends StatsCollector {
	/**
	 * Adds <code>count</code> delays that add up to <code>millis</code>.
	 */
	public void record(long count, long millis) {
		addSamples(millis, (int) count);
	}

	/**
	 * @return the average of all the delays, or 0 without any
	 */
	public synchronized double average() {
		long count = getValue();
		return count > 0 ? (double) getTotal() / count : 0;
	}
}
