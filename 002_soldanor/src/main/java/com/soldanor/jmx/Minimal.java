package com.soldanor.jmx;

import com.soldanor.sampling.GuardedMBean;

/**
 * MBean for the minimal JMX mode; full JMX is always reported as off.
 */
public class Minimal extends GuardedMBean implements MinimalMBean {
	private Minimal() {
		// The thread is created but not started here
		new TaskRunnerThread(null);
	}

	public static Minimal create() {
		return new Minimal();
	}

	/*
	 * Getters
	 */

	@Override
	public Boolean getIsFullJMXEnabled() {
		return false;
	}

	/**
	 * Each call starts a new TaskRunnerThread.
	 */
	@Override
	public void shutdown() {
		new TaskRunnerThread(null).start();
	}
}
