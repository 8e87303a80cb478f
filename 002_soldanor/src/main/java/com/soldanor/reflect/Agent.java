package com.soldanor.reflect;

import java.lang.management.ManagementFactory;

/**
 * The management agent of this process.
 */
final class Agent {

	private Agent() {
	}

	/**
	 * @return the name of the running virtual machine, as its management agent gives it, or null
	 */
	static String getName() {
		try {
			return ManagementFactory.getRuntimeMXBean().getName();
		} catch (RuntimeException | Error e) {
			return null;
		}
	}
}
