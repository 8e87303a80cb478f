package com.soldanor.sampling;

/**
 * Receives the statistics samples that the {@link CollectorRegistry} hands on.
 */
public interface SampleListener {
	String getName();

	/**
	 * @return whether the listener is done; the registry then drops it
	 */
	boolean isClosed();

	void onSample(StatisticsSample sample);
}
