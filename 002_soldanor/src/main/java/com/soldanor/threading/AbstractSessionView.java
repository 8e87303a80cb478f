package com.soldanor.threading;

import com.soldanor.reflect.threading.StageType;

/**
 * View over an {@link AbstractDispatchPool}.
 */
public abstract class AbstractSessionView {

	final AbstractDispatchPool session;
	
	public AbstractSessionView(AbstractDispatchPool session) {
		this.session = session;
	}
	
	public abstract int getPriority();
	
	public abstract int getTimeout();
	
	public String getName() {
		return session.name;
	}
	
	public ThreadGroup getThreadGroup() {
		return session.threadGroup;
	}
	
	public StageType getStats() {
		return session.stats;
	}
	
	public boolean matches(StageType filter) {
		return session.matches(filter);
	}
	
	public boolean isActive() {
		return session.active;
	}
	
	public boolean isManaged() {
		return session.managed;
	}
	
	public Integer getSpareCount() {
		if (session.managed) {
			return session.spareCount == null ? 0 : session.spareCount;
		} else {
			return null;
		}
	}
	
	public boolean hasCapacity() {
		return session.createDispatcher().isBounded();
	}
	
	public boolean isIdle() {
		return session.createDispatcher().isEnabled() && !session.createDispatcher().isBounded();
	}
	
	public long getRemainingTime() {
		if (session.createDispatcher().isBounded()) {
			return session.createDispatcher().getRemainingTime();
		} else {
			return -1;
		}
	}
	
	public abstract long getUsed();
	
	/**
	 * @return the threads that are running a task
	 */
	public abstract long getRunning();
	
	/**
	 * @return the threads that wait for a task
	 */
	public abstract long getWaiting();
	
	public abstract long getAdditionalCount();
	
	
	public final int computeCount() {
		int size = computeBase();
		
		// Include the additional count when the pool is both managed and active.
		if (session.managed && session.active) {
			size = (int) (size + getAdditionalCount());
		}
		
		if (session.createDispatcher().isBounded()) {
			if (AbstractDispatchPool.defaultSettings.isCountUpdateEnabled()) {
				session.createDispatcher().updateCount(size);
			}
		}
		
		return size;
	}
	
	protected abstract int computeBase();
	
	public final Integer getOffset() {
		if (session.managed) {
			return session.reservedPool.getOffset();
		} else {
			return null;
		}
	}
	
	public final int getTotalCount() {
		if (session.managed) {
			return computeCount() + session.reservedPool.getOffset();
		} else {
			return computeCount();
		}
	}
	
	public final long getLowest() {
		if (session.createDispatcher().isBounded()) {
			final long value = session.createDispatcher().getLowest();
			return value >= 0 ? value : 0;
		} else {
			return -1;
		}
	}
	
	public final long getReserved() {
		long value = 0;
		if (session.managed) {
			value = session.reservedPool.getReserved();
		}
		long metricsValue = 0;
		if (session.metrics != null) {
			// nothing is taken from the metrics here
		}
		return Math.max(value, metricsValue);
	}
	
	public final void release() {
		if (session.managed) {
			session.reservedPool.release();
		}
	}
	
	public final long getDuration() {
		if (session.durationSettings != null) {
			final Long value = session.reservedPool.getDuration();
			if (value != null) {
				return value;
			}					
		}
		return getDefaultDuration();
	}
	
	protected abstract long getDefaultDuration();
	
	public abstract boolean isTerminated();
	
	/**
	 * The same as {@link #isTerminated()}, as the JMX beans read it.
	 */
	public final boolean isReady() {
		return isTerminated();
	}
	
}
