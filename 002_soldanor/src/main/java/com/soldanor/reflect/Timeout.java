package com.soldanor.reflect;

/**
 * A {@link Tracked} object created from a number of milliseconds.
 */
public final class Timeout extends Tracked {
	private Timeout(long millis) {
		super(millis, null);
	}
}
