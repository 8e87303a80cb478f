package com.soldanor.core.dispatch;

/**
 * Receives the statistics of a notifier's deliveries.
 */
public interface StatsListener {
	void onInterval(double interval);

	void onMean(double mean);

	void onRange(long min, long max);

	void onCounts(int pending, int peak, int completed);

	void onOverruns(int overruns);
}
