package com.soldanor.init;

/**
 * The start's flags that the Load bean reads when it routes a pool. Not zero: the Load bean's pool
 * size then stays unset, so that every pool is routed to its stage and visited at each sample.
 */
public class InitFlags {
	public static int value() {
		return 1;
	}
}
