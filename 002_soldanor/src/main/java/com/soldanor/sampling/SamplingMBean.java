package com.soldanor.sampling;

import javax.management.NotificationListener;

/**
 * An MBean that takes samples through its notification listener.
 */
public abstract class SamplingMBean extends GuardedMBean {
	/**
	 * The event listener that does the actual sampling.
	 */
	public final NotificationListener listener= new MonitorListener(this);

	/**
	 * Indicates whether monitoring is enabled.
	 * @return <code>true</code>
	 */
	public boolean isMonitoringEnabled() {
		return true;
	}

	/**
	 * Takes a sample.
	 */
	public abstract void takeSample();
}
