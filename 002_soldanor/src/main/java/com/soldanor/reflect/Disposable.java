package com.soldanor.reflect;

/**
 * Offers a <code>dispose</code> method that allows an object to clean up.
 */
public interface Disposable {
	/**
	 * Releases what this object holds.
	 */
	void dispose();
}
