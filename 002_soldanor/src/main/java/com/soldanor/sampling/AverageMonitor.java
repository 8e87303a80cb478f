package com.soldanor.sampling;

/**
 * The average of the samples of a {@link StatsCollector}, taken in at each {@link #sample()}, and of
 * those added directly.
 */
public class AverageMonitor {
	private final StatsCollector source;
	private final boolean lastPeriodOnly;
	private long sourceCount;
	private long sourceTotal;
	private long count;
	private long total;

	/**
	 * @param lastPeriodOnly whether the average covers only what the last {@link #sample()} took in;
	 * otherwise it covers everything since the start
	 */
	public AverageMonitor(StatsCollector source, boolean lastPeriodOnly) {
		this.source = source;
		this.lastPeriodOnly = lastPeriodOnly;
	}

	/**
	 * Adds <code>count</code> samples whose values add up to <code>total</code>; a null total adds nothing.
	 */
	public synchronized void add(int count, Integer total) {
		if (total != null) {
			this.count += count;
			this.total += total;
		}
	}

	/**
	 * Takes in the samples that the collector got since the previous call.
	 */
	public synchronized void sample() {
		long newCount = source.getValue();
		long newTotal = source.getTotal();
		if (lastPeriodOnly) {
			count = 0;
			total = 0;
		}
		count += newCount - sourceCount;
		total += newTotal - sourceTotal;
		sourceCount = newCount;
		sourceTotal = newTotal;
	}

	/**
	 * @return the average, or 0 without samples
	 */
	public synchronized double getAverage() {
		return count > 0 ? (double) total / count : 0;
	}
}
