package com.soldanor.threading;

/**
 * Notified by a {@link TimeoutTask} of the timeout of a token.
 */
public interface TimeoutTarget {

	void onTimeout(long token);
}
