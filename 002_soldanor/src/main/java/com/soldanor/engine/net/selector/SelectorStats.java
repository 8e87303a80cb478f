package com.soldanor.engine.net.selector;

/**
 * The figures of a set of NIO selectors.
 */
public interface SelectorStats {
	/**
	 * @return how many selectors there are
	 */
	long getCount();
}
