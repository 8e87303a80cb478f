package com.soldanor.sampling;

/**
 * A {@link ThroughputMeter} of a count that only grows, read by {@link #getCount()}.
 */
public abstract class CountSampler implements ThroughputMeter {
	private long lastCount;
	private long lastMillis;
	private boolean sampled;
	private volatile double value = Double.NaN;

	/**
	 * @return the count now
	 */
	public abstract long getCount();

	@Override
	public synchronized void sample() {
		long count = getCount();
		long now = System.currentTimeMillis();
		if (sampled) {
			if (now <= lastMillis) {
				return;
			}
			value = (count - lastCount) * 1000.0 / (now - lastMillis);
		}
		lastCount = count;
		lastMillis = now;
		sampled = true;
	}

	@Override
	public double getValue() {
		return value;
	}
}
