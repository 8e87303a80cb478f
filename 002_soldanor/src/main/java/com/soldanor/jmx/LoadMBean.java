/*
 * Declares what a JMX client reads about the server load. Under the standard MBean naming rule,
 * each getter becomes a read-only attribute and each void method becomes an operation. The figures
 * cover threads, pool and stage queues, NIO selectors and delays.
 */
package com.soldanor.jmx;

import java.util.List;

/**
 * Management interface of the system load: the pools, the stage queues, the NIO selectors and the delays.
 */
public interface LoadMBean {

	public Integer getTotalJVMThreads();

	public Integer getTotalPoolQueue();

	public Integer getTotalPooledThreads();

	public Integer getActivePooledThreads();

	public Integer getWaitingPooledThreads();

	public Integer getQueueStageSnapshot();

	public Integer getQueueStageEvents();

	public Integer getQueueStagePump();

	public Integer getQueueStageHTTPAccept();

	public Integer getQueueStageMPNExecutor();

	public Integer getQueueStageMPNNotifier();

	public Integer getQueueStageHandshake();

	public List<String> getThreadPools();

	public Integer getCurrentNIOWriteQueue();

	public Long getCurrentNIOWriteQueueWait();

	public Integer getActiveNIOWriteSelectors();

	public Integer getTotalNIOSelectors();

	public Integer getExtraSleepMillis();

	public Integer getExtraWaitMillis();

	public Integer getAveragePoolQueueWait();

	public Integer getDelayMillis();

	/**
	 * Thread inspection is switched on and off by this pair of operations, since the interface
	 * declares no setter for it.
	 */
	public void enableThreadInspection();

	public void disableThreadInspection();
}
