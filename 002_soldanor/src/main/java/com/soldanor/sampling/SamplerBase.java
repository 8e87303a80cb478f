package com.soldanor.sampling;

/**
 * A sampler of one value, read by {@link #getSample()} each time it is polled.
 */
public abstract class SamplerBase {
	/**
	 * @return the current value
	 */
	public abstract long getSample();

	/**
	 * @return whether the sampled object has finished (a pool that is closed, for instance); a finished
	 * sampler that reports nothing is dropped by its aggregator
	 */
	public abstract boolean isFinished();

	public void collect(SampleResult result) {
		result.sum= getSample();
		result.count= 1;
	}

	public boolean isExhausted() {
		return isFinished();
	}
}
