package com.soldanor.net.socket;

import java.util.List;

/**
 * Refuses the connections from the client addresses and host names it is told to block.
 */
public interface ConnectionsController {
	Boolean disableIP(String ip);

	Boolean enableIP(String ip);

	List<String> getDisabledIPs();

	Boolean disableHostname(String hostname);

	Boolean enableHostname(String hostname);

	List<String> getDisabledHostnames();
}
