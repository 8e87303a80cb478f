package com.soldanor.sampling;

/**
 * A source of aggregated samples.
 */
public interface SampleSource {
	/**
	 * @return the sum of the values sampled now
	 */
	long total();

	/**
	 * @return the number of samples that the last {@link #total()} added up
	 */
	long getLastCount();

	/**
	 * Takes the samples into <code>result</code>.
	 */
	void collect(SampleResult result);
}
