package com.soldanor.jmx;

import com.soldanor.sampling.DelayCounter;
import com.soldanor.util.threading.LoadListener;

/**
 * Counts the delays that a performance collector reports into one of the {@link Load} bean's counters.
 */
class PerformanceCounterSampler implements LoadListener {
	final Load load;
	final DelayCounter counter;

	PerformanceCounterSampler(Load load, DelayCounter counter) {
		this.load = load;
		this.counter = counter;
	}

	@Override
	public void onLoad(long delay) {
		counter.record(1, delay);
	}

	@Override
	public void onPending(int pending, long peak) {
	}
}
