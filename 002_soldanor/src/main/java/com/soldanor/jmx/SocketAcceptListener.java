package com.soldanor.jmx;

/**
 * Told by a server socket's connection handler how long accepting was paused; the pause goes to the
 * {@link Server} bean's accept-pause figures through the socket's sampler.
 */
public class SocketAcceptListener {
	final Server server;
	final ServerSampler sampler;

	SocketAcceptListener(Server server, ServerSampler sampler) {
		this.server = server;
		this.sampler = sampler;
	}

	public void onAcceptPaused(long millis) {
		sampler.add(millis);
	}
}
