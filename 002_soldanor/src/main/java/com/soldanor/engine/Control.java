package com.soldanor.engine;

import com.soldanor.server.ServerEnvironment;

/**
 * Carries out the management commands of the server. The one that the program sends, from the JMX
 * beans' shutdown, stops the server.
 */
public class Control {
	public static void execute(String command) {
		ServerEnvironment.stop();
	}
}
