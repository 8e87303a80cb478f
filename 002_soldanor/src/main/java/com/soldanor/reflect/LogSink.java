package com.soldanor.reflect;

/**
 * Where the server's status lines go.
 */
public class LogSink {
	/**
	 * @return the version as the status lines show it; empty when unknown
	 */
	public static String toVersionString(String version) {
		return version != null ? version : "";
	}
}
