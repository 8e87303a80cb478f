package com.soldanor.reflect;

/**
 * Exposes session control methods.
 */
public interface Session {
	/**
	 * Returns the resource of this session.
	 */
	Resource getResource();

	CleanupRef getPendingRef();

	CleanupRef getRef();

	void flush();

	void close();

	boolean isValid();

	void setName(String name);

	boolean isClosed();

	boolean isActive();

	/**
	 * Ends the active part of this session.
	 */
	void leave();

	/**
	 * Closes this session.
	 */
	void finish();
}
