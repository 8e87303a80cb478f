package com.soldanor.threading;

/**
 * Holds an action that {@link ActionTask}s run.
 */
class ActionDispatcher {

	final Runnable action;

	ActionDispatcher(Runnable action) {
		this.action = action;
	}
}
