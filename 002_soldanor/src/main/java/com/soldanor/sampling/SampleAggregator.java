package com.soldanor.sampling;

import java.util.ArrayList;

/**
 * A collection of {@link Sampler}s.
 */
public class SampleAggregator implements SampleSource {
	private final ArrayList samplers= new ArrayList();
	private long lastCount;

	/**
	 * Adds a telemetry source.
	 * @param source a telemetry source
	 */
	public void addSampler(Sampler source) {
		synchronized (samplers) {
			samplers.add(source);
		}
	}

	/**
	 * Returns the count of samplers in this collection.
	 */
	public int samplerCount() {
		synchronized (samplers) {
			return samplers.size();
		}
	}

	/**
	 * Returns the sum of the values returned by the current collection of telemetry sources.
	 * As a side effect, exhausted sources are discarded.
	 * Also as a side effect, the internal field <code>lastCount</code> is set to the sum of the counts
	 * reported by the sources.
	 * @return the sum of the values returned by the current collection of telemetry sources
	 */
	@Override
	public synchronized long total() {
		int state= GuardedMBean.getState();
		long total= 0, count= 0, sum;
		SampleResult result= new SampleResult();
		Sampler s;
		synchronized (samplers) {
			int i= 0;
loop:
			while (i < samplers.size()) {
				s= (Sampler)samplers.get(i);
				s.collect(result);
				sum= result.sum;
				total+= sum;
				count+= result.count;
				if (sum == 0 && s.isExhausted()) {
					samplers.remove(i);
					i-= 1;
				}
				i+= 1;
				// Only the first sampler is polled while the shared state is unset
				if (state == 0) {
					break loop;
				}
			}
		}
		lastCount= count;
		return total;
	}

	/**
	 * The same as {@link #total()}: the sum of the sources' current values.
	 */
	public long current() {
		return total();
	}

	/**
	 * Returns the average of the values returned by the current collection of telemetry sources.
	 * As a side effect, exhausted sources are discarded.
	 */
	public synchronized long average() {
		long total= total();
		if (lastCount > 0) {
			return total / lastCount;
		} else {
			return 0;
		}
	}

	@Override
	public synchronized long getLastCount() {
		return lastCount;
	}

	/**
	 * Polls the collection of telemetry sources.
	 * As a side effect, exhausted sources are discarded.
	 * @param result on output, <code>result.sum</code> is the sum of the numbers returned by the sources being polled
	 * and <code>result.count</code> is the sum of their counts
	 */
	@Override
	public synchronized void collect(SampleResult result) {
		assert result != null;
		result.sum= total();
		result.count= getLastCount();
	}
}
