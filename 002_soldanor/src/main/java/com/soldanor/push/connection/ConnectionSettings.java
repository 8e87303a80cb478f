/*
 * Address, port, buffer size, line, enabled flag and callback of a connection; snapshot and copy
 * both build a ConnectionSettingsImpl from the current values.
 */
package com.soldanor.push.connection;

import com.soldanor.reflect.AsciiLine;

import java.net.InetAddress;

public interface ConnectionSettings {

	InetAddress getAddress();

	int getPort();

	int getBufferSize();

	AsciiLine getLine();

	boolean isEnabled();

	Callback getCallback();

	static ConnectionSettings snapshot(ConnectionSettings settings) {
		return new ConnectionSettingsImpl(settings);
	}

	default ConnectionSettings copy() {
		return ConnectionSettings.snapshot(this);
	}

}
