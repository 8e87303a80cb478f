/*
 * Reports a dispatch pool's figures to the management beans, reading the pool's fields, its
 * dispatcher and, for managed pools, its reserved tasks. Subclasses supply the thread counts,
 * queued tasks and head-of-queue wait. computeQueueSize can also store the size it finds in a
 * bounded dispatcher, and getLastQueueSize later reads that value back. Figures about pending
 * tasks are null for an unmanaged pool.
 */
package com.soldanor.threading;

import com.soldanor.reflect.threading.StageType;

/**
 * View over an {@link AbstractDispatchPool}.
 */
public abstract class AbstractPoolView {

	final AbstractDispatchPool pool;
	
	public AbstractPoolView(AbstractDispatchPool pool) {
		this.pool = pool;
	}
	
	public abstract int getMaxThreads();
	
	public abstract int getMinThreads();
	
	public String getName() {
		return pool.name;
	}
	
	public ThreadGroup getThreadGroup() {
		return pool.threadGroup;
	}
	
	public StageType getStage() {
		return pool.stats;
	}
	
	public boolean matches(StageType filter) {
		return pool.matches(filter);
	}
	
	public boolean isActive() {
		return pool.active;
	}
	
	public boolean isManaged() {
		return pool.managed;
	}
	
	/**
	 * A managed pool with no limit set reports 0, while an unmanaged pool reports null, so callers
	 * can tell the two apart.
	 */
	public Integer getMaxPendingTasks() {
		if (pool.managed) {
			return pool.maxPendingTasks == null ? 0 : pool.maxPendingTasks;
		} else {
			return null;
		}
	}
	
	public boolean isQueueBounded() {
		return pool.createDispatcher().isBounded();
	}
	
	public boolean isQueueUnbounded() {
		return pool.createDispatcher().isEnabled() && !pool.createDispatcher().isBounded();
	}
	
	/**
	 * -1 means the queue has no bound, and getLastQueueSize uses the same value.
	 */
	public long getMaxQueueSize() {
		if (pool.createDispatcher().isBounded()) {
			return pool.createDispatcher().getMaxQueueSize();
		} else {
			return -1;
		}
	}
	
	public abstract long getThreadCount();
	
	/**
	 * @return the threads that are running a task
	 */
	public abstract long getRunning();
	
	/**
	 * @return the threads that wait for a task
	 */
	public abstract long getWaiting();
	
	public abstract long getPendingTasks();
	
	
	/**
	 * The sum is done in long and cast back to int. For example, 3 queued plus 2 pending in a
	 * managed, active pool gives 5. When the dispatcher is bounded and count updates are on, that
	 * 5 is stored, and getLastQueueSize returns it.
	 */
	public final int computeQueueSize() {
		int size = getQueuedTasks();
		
		// Include the pending tasks when the pool is both managed and active.
		if (pool.managed && pool.active) {
			size = (int) (size + getPendingTasks());
		}
		
		if (pool.createDispatcher().isBounded()) {
			if (AbstractDispatchPool.defaultSettings.isCountUpdateEnabled()) {
				pool.createDispatcher().updateCount(size);
			}
		}
		
		return size;
	}
	
	protected abstract int getQueuedTasks();
	
	public final Integer getPendingAsyncTasks() {
		if (pool.managed) {
			return pool.reservedPool.getPending();
		} else {
			return null;
		}
	}
	
	/**
	 * Calls computeQueueSize, so it can also update the dispatcher's stored count.
	 */
	public final int getTotalQueueSize() {
		if (pool.managed) {
			return computeQueueSize() + pool.reservedPool.getPending();
		} else {
			return computeQueueSize();
		}
	}
	
	/**
	 * A negative stored value, meaning nothing has been recorded yet, is reported as 0.
	 */
	public final long getLastQueueSize() {
		if (pool.createDispatcher().isBounded()) {
			final long value = pool.createDispatcher().getLastQueueSize();
			return value >= 0 ? value : 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * An unmanaged pool reports 0; a managed one reports the reserved tasks' peak since their last
	 * reset.
	 */
	public final long getPeakPendingTasks() {
		long value = 0;
		if (pool.managed) {
			value = pool.reservedPool.getPeak();
		}
		long metricsValue = 0;
		if (pool.metrics != null) {
			// nothing is taken from the metrics here
		}
		return Math.max(value, metricsValue);
	}
	
	public final void resetPeakPendingTasks() {
		if (pool.managed) {
			pool.reservedPool.resetPeak();
		}
	}
	
	/**
	 * With duration settings, the wait of the oldest reserved task comes first; when none is
	 * pending, or without those settings, the subclass's head-of-queue wait is used.
	 */
	public final long getQueueWaitMillis() {
		if (pool.durationSettings != null) {
			final Long value = pool.reservedPool.getOldestPendingMillis();
			if (value != null) {
				return value;
			}					
		}
		return getHeadWaitMillis();
	}
	
	protected abstract long getHeadWaitMillis();
	
	public abstract boolean isTerminated();
	
	/**
	 * The same as {@link #isTerminated()}, as the JMX beans read it.
	 */
	public final boolean isClosed() {
		return isTerminated();
	}
	
}
