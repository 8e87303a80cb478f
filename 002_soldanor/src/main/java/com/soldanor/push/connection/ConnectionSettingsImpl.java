/*
 * Holds what each getter of the source settings returned at construction; the fields are final, so
 * the snapshot does not follow later changes in the source.
 */
package com.soldanor.push.connection;

import com.soldanor.init.Platform;
import com.soldanor.init.StartupFlags;
import com.soldanor.reflect.AsciiLine;

import java.net.InetAddress;

class ConnectionSettingsImpl implements ConnectionSettings {

	private final InetAddress address;
	private final int port;
	private final int bufferSize;
	private final AsciiLine line;
	private final boolean enabled;
	private final Callback callback;

	@Override
	public InetAddress getAddress() {
		return this.address;
	}

	@Override
	public int getPort() {
		return this.port;
	}

	@Override
	public int getBufferSize() {
		return this.bufferSize;
	}

	@Override
	public AsciiLine getLine() {
		return this.line;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public Callback getCallback() {
		return this.callback;
	}

	public ConnectionSettingsImpl(ConnectionSettings src) {
		// isInitialized is read before copying; while it is false, each construction raises
		// Platform's counter by one, for example from 3 to 4, and once it is true the counter is
		// left as is.
		boolean inited = StartupFlags.isInitialized();
		this.address = src.getAddress();
		this.port = src.getPort();
		this.bufferSize = src.getBufferSize();
		this.line = src.getLine();
		this.enabled = src.isEnabled();
		this.callback = src.getCallback();
		if (!inited) {
			int count = Platform.getCounter();
			Platform.setCounter(count + 1);
		}
	}
}
