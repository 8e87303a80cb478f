/*
 * Gathers the times a performance collector reports and hands them out one poll at a time. The
 * constructor registers the sampler with the collector, and the callbacks add to a running total
 * and count. collect copies both out and zeroes them.
 */
package com.soldanor.jmx;

import com.soldanor.reflect.threading.PerformanceCollector;
import com.soldanor.reflect.threading.TaskMetricsListener;
import com.soldanor.sampling.SampleResult;
import com.soldanor.sampling.Sampler;

/**
 * Reports to the {@link Load} bean's delay the times that a performance collector measured since
 * the previous poll.
 */
class PerformanceDelaySampler implements Sampler, TaskMetricsListener {
	final Load load;
	private long total;
	private long count;

	PerformanceDelaySampler(Load load, PerformanceCollector collector) {
		this.load = load;
		collector.addListener(this);
	}

	@Override
	public synchronized void onResult(long result) {
		total += result;
		count++;
	}

	@Override
	public synchronized void onResults(int num, long result) {
		total += result;
		count += num;
	}

	@Override
	public synchronized void collect(SampleResult result) {
		result.sum = total;
		result.count = count;
		total = 0;
		count = 0;
	}

	@Override
	public boolean isExhausted() {
		return false;
	}
}
