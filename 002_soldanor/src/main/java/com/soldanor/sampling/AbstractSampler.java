package com.soldanor.sampling;

/**
 * A sampler whose value is handed to it as events happen: each poll reports what was added since
 * the previous one.
 */
public abstract class AbstractSampler extends SamplerBase {
	private long pending;

	/**
	 * Adds to the value of the next poll.
	 */
	public synchronized void add(long value) {
		pending += value;
	}

	/**
	 * @return what was added since the previous poll
	 */
	@Override
	public synchronized long getSample() {
		long value = pending;
		pending = 0;
		return value;
	}
}
