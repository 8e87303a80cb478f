package com.soldanor.sampling;

/**
 * Samples a {@link SampleAggregator}: the latest sample and the sum of all of them.
 */
public class AggregatedStats {
	private final SampleAggregator source;
	private long latest;
	private long cumulative;

	public AggregatedStats(SampleAggregator source) {
		this.source = source;
	}

	public synchronized void sample() {
		latest = source.total();
		cumulative += latest;
	}

	public synchronized Long getCumulative() {
		return cumulative;
	}

	public synchronized long getLatest() {
		return latest;
	}
}
