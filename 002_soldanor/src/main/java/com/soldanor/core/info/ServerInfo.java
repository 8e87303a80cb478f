package com.soldanor.core.info;

/**
 * What the server tells about its build.
 */
public class ServerInfo {
	/**
	 * The build: the implementation version of the server's jar, or null when it runs from classes.
	 */
	public static final String BUILD = ServerInfo.class.getPackage().getImplementationVersion();
}
