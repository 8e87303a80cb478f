package com.soldanor.server.io.selector;

import com.soldanor.engine.net.selector.SelectorStats;

/**
 * A pool of NIO selectors, as the Load bean reads it: its selectors and its write queue.
 */
public interface SelectorPool extends SelectorStats {
	/**
	 * @return the write queue now
	 */
	WriteQueueStats snapshot();

	/**
	 * @return how many selectors are writing
	 */
	int activeCount();
}
