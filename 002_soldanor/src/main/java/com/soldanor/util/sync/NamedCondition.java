package com.soldanor.util.sync;

/**
 * A named condition that threads wait for until it holds.
 */
public abstract class NamedCondition {

	private final String name;

	public NamedCondition(String name) {
		this.name = name;
	}

	/**
	 * @return whether the condition holds
	 */
	protected abstract boolean isActive();

	/**
	 * Wakes the waiting threads, to check the condition again.
	 */
	protected synchronized void signal() {
		notifyAll();
	}

	/**
	 * Waits until the condition holds.
	 */
	public synchronized void await() throws InterruptedException {
		while (!isActive()) {
			wait();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
