/*
 * Read, write and retained flags; snapshot and copy both build a ConnectionFlagsImpl holding the
 * source's values at that moment.
 */
package com.soldanor.push.connection;

public interface ConnectionFlags {

	boolean isReadable();

	boolean isWritable();

	boolean isRetained();

	static ConnectionFlags snapshot(ConnectionFlags src) {
		return new ConnectionFlagsImpl(src);
	}

	default ConnectionFlags copy() {
		return ConnectionFlags.snapshot(this);
	}
}
