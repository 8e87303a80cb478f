package com.soldanor.threading;

/**
 * A {@link TimeoutTarget} that is notified only of the tokens it accepts.
 */
public interface ConditionalTimeoutTarget extends TimeoutTarget {

	boolean acceptsTimeout(long token);
}
