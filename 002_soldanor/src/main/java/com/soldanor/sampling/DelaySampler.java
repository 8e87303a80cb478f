package com.soldanor.sampling;

/**
 * The average delay of a {@link DelayCounter}, as an {@link AverageMonitor} takes it in.
 */
public class DelaySampler extends AverageMonitor {
	public DelaySampler(DelayCounter counter, boolean lastPeriodOnly) {
		super(counter, lastPeriodOnly);
	}

	public double average() {
		return getAverage();
	}
}
