package com.soldanor.reflect.threading;

/**
 * Receives the times that a {@link PerformanceCollector} measures.
 */
public interface TaskMetricsListener {
	/**
	 * One task took <code>result</code> ms.
	 */
	void onResult(long result);

	/**
	 * <code>num</code> tasks took <code>result</code> ms in all.
	 */
	void onResults(int num, long result);
}
