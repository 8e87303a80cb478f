package com.soldanor.jmx;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A figure of a per-entity bean, under the names its listeners use to raise and lower it.
 */
class Counter {
	private final AtomicLong value = new AtomicLong();

	long get() {
		return value.get();
	}

	void count() {
		value.incrementAndGet();
	}

	void countBy(int n) {
		value.addAndGet(n);
	}

	void increment() {
		value.incrementAndGet();
	}

	void decrement() {
		value.decrementAndGet();
	}

	void incrementBy(int n) {
		value.addAndGet(n);
	}

	void decrementBy(int n) {
		value.addAndGet(-n);
	}

	void add(long n) {
		value.addAndGet(n);
	}

	void subtract(long n) {
		value.addAndGet(-n);
	}

	void remove(long n) {
		value.addAndGet(-n);
	}

	void addEvent() {
		value.incrementAndGet();
	}

	void removeEvent() {
		value.decrementAndGet();
	}

	/**
	 * Sets the figure to the latest value of what it follows.
	 */
	void update(int latest) {
		value.set(latest);
	}
}
