package com.soldanor.reflect;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * What the JVM and the host tell about themselves.
 */
public class SystemInfo {
	public static Long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public static Long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/**
	 * @return the address of the local host, or null when it cannot be resolved
	 */
	public static String getLocalHostIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * @return the name of the local host, or null when it cannot be resolved
	 */
	public static String getLocalHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
