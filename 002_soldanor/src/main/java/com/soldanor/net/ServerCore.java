package com.soldanor.net;

import com.soldanor.init.ConfigStore;

/**
 * The server's core as the management beans drive it: its identity, its status, and the switches
 * of its accepting and of its sessions.
 */
public interface ServerCore {
	long getStartupMillis();

	String getVersion();

	String getEdition();

	String getLicenseType();

	String getClientId();

	String getStatus();

	void start();

	void stop();

	void block(boolean block);

	void drainSessions(double seconds);

	void healthcheck(boolean fail);

	Integer getMaxSessions();

	void setMaxSessions(int max);

	ConfigStore getEditionConfig();
}
