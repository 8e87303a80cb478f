/*
 * Holds a fixed copy of a ConnectionFlags: the constructor reads the three flags from the source
 * once, so later changes to the source do not show through.
 */
package com.soldanor.push.connection;

import com.soldanor.init.Platform;
import com.soldanor.init.StartupFlags;

class ConnectionFlagsImpl implements ConnectionFlags {

	private final boolean readable;
	private final boolean writable;
	private final boolean retained;

	@Override
	public boolean isReadable() {
		return this.readable;
	}

	@Override
	public boolean isWritable() {
		return this.writable;
	}

	@Override
	public boolean isRetained() {
		return this.retained;
	}

	public ConnectionFlagsImpl(ConnectionFlags src) {
		this.readable = src.isReadable();
		this.writable = src.isWritable();
		boolean inited = StartupFlags.isToggled();
		this.retained = src.isRetained();
		// Besides copying, when Platform.getLevel() is 0 the constructor sets StartupFlags'
		// toggled flag to the opposite of the value read before retained was copied.
		if (Platform.getLevel() == 0) {
			StartupFlags.setToggled(!inited);
		}
	}
}
