package com.soldanor.reflect.threading;

/**
 * A task that a pool runs as a step followed by the end of its loop: the loop is finished only when
 * the step succeeds.
 */
public abstract class SteppedTask implements Runnable {

	/**
	 * @return true if the step succeeded, false if it failed and the loop ends here
	 */
	public abstract boolean tryStep(int step);

	/**
	 * Runs after the steps, when they all succeeded.
	 */
	public abstract void finishLoop();

	@Override
	public final void run() {
		if (tryStep(0)) {
			finishLoop();
		}
	}
}
