package com.soldanor.reflect;

import java.lang.ref.ReferenceQueue;

/**
 * The queue on which the {@link CallbackRef}s of the {@link ReferenceRegistry} are enqueued.
 */
class Reaper extends ReferenceQueue<Object> {
	private final String name;

	Reaper(String name) {
		this.name= name;
	}

	@Override
	public String toString() {
		return name != null ? name : super.toString();
	}
}
