package com.soldanor.reflect;

import java.lang.management.ManagementFactory;

/**
 * Counts the threads of the JVM.
 */
public class ThreadCounter {
	/**
	 * @return the live threads of the JVM, daemons included
	 */
	public static Integer count() {
		return ManagementFactory.getThreadMXBean().getThreadCount();
	}
}
