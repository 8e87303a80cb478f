package com.soldanor.sampling;

/**
 * A source of samples, polled by a {@link SampleAggregator}.
 */
public interface Sampler {
	/**
	 * Takes a sample.
	 * @param result on output, <code>result.sum</code> is the value sampled and <code>result.count</code>
	 * the number of samples it adds up
	 */
	void collect(SampleResult result);

	/**
	 * @return whether the source is done, so that it can be discarded once it reports nothing
	 */
	boolean isExhausted();

	/**
	 * The sum of the samplers registered by the server's parts (the listeners' open connections).
	 */
	SampleAggregator registered = new SampleAggregator();

	/**
	 * Adds a sampler to {@link #registered}.
	 */
	static void register(Sampler sampler) {
		registered.addSampler(sampler);
	}
}
