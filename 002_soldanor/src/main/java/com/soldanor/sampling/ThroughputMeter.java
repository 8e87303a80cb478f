package com.soldanor.sampling;

/**
 * Measures a rate: how fast a count grows between two of its samples.
 */
public interface ThroughputMeter {
	/**
	 * Takes a sample of the count.
	 */
	void sample();

	/**
	 * @return the growth per second between the last two samples, or NaN before the second sample
	 */
	double getValue();
}
