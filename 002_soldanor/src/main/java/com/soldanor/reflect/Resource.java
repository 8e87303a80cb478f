package com.soldanor.reflect;

/**
 * Something held by an {@link Owner} and released through a {@link CleanupRef}.
 */
public interface Resource {

	/**
	 * @return the reference under which the work on this resource is done
	 */
	CleanupRef getResource();

	/**
	 * @return the reference under which the runs on this resource are traced
	 */
	CleanupRef getTracer();

	/**
	 * @return the handle tracked last, null once released
	 */
	Disposable getCurrent();

	/**
	 * Releases the handle tracked last.
	 */
	void releaseCurrent();

	/**
	 * Tracks the handle, until {@link #releaseCurrent()}.
	 */
	void track(Disposable handle);
}
