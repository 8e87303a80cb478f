package com.soldanor.sampling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the statistics samples, which the JMX agent takes at each sampling period.
 */
public class CollectorRegistry {
	private static final List<SampleListener> listeners = new CopyOnWriteArrayList<SampleListener>();

	public static void register(SampleListener listener) {
		listeners.add(listener);
	}

	/**
	 * Hands the sample to each listener; the closed ones are dropped.
	 */
	public static void publish(StatisticsSample sample) {
		for (SampleListener listener : listeners) {
			if (listener.isClosed()) {
				listeners.remove(listener);
			} else {
				listener.onSample(sample);
			}
		}
	}
}
