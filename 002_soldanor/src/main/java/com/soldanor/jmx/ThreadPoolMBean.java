/*
 * Declares the JMX view of one thread pool. Its getters become read-only attributes for the pool's
 * limits, thread and queue counts, queue waits, throughput and per-thread averages. Its two void
 * methods are operations that start and end thread inspection.
 */
package com.soldanor.jmx;

/**
 * Management interface of one thread pool.
 */
public interface ThreadPoolMBean {

	public Integer getMaxThreads();

	public Integer getMaxFreeThreads();

	public Integer getMaxAsyncTasks();

	public Long getMaxQueue();

	public Boolean getIsCpuBound();

	public Boolean getIsAsync();

	public Integer getCurrentThreads();

	public Integer getActiveThreads();

	public Integer getWaitingThreads();

	public Integer getQueue();

	public Integer getPendingAsyncTasks();

	public Long getAggregatedQueue();

	public Integer getAvgQueueWaitMillis();

	public Integer getCurrQueueWaitMillis();

	public Double getThroughput();

	public Integer getAvgExecTimeMillis();

	public void startThreadInspection();

	public void endThreadInspection();

	public Long getAvgBlocksCount();

	public Long getAvgBlockedTime();

	public Long getAvgCPUTime();
}
