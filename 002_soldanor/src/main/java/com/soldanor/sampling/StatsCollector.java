package com.soldanor.sampling;

/**
 * Adds up samples (the times of tasks, for instance): their count and their total.
 */
public class StatsCollector {
	private long count;
	private long total;

	public synchronized void addSample(int value) {
		count++;
		total += value;
	}

	/**
	 * Adds <code>count</code> samples whose values add up to <code>total</code>.
	 */
	public synchronized void addSamples(long total, int count) {
		this.count += count;
		this.total += total;
	}

	/**
	 * @return how many samples were added
	 */
	public synchronized long getValue() {
		return count;
	}

	/**
	 * @return the total of the samples added
	 */
	public synchronized long getTotal() {
		return total;
	}
}
