package com.soldanor.net.channel;

import com.soldanor.jmx.SocketAcceptListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accepting side of a server socket, as the JMX Server bean follows it.
 */
public class ConnectionHandler {
	private final List<SocketAcceptListener> listeners = new CopyOnWriteArrayList<SocketAcceptListener>();

	public void addListener(SocketAcceptListener listener) {
		listeners.add(listener);
	}
}
