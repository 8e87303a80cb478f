package com.soldanor.threading;

import com.soldanor.util.sync.Dispatcher;

/**
 * The {@link Dispatcher} of a pool whose queue length is capped, or not capped, by its backlog size.
 */
final class BacklogLimit implements Dispatcher {
	private final boolean bounded;
	private final int size;
	private volatile int count = -1;

	BacklogLimit(boolean bounded, int size) {
		this.bounded = bounded;
		this.size = size;
	}

	@Override
	public boolean isBounded() {
		return bounded;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public long getMaxQueueSize() {
		return size;
	}

	@Override
	public void updateCount(int count) {
		this.count = count;
	}

	@Override
	public long getLastQueueSize() {
		return count;
	}
}
