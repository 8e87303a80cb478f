package com.soldanor.threading;

import com.soldanor.util.threading.QueuedTask;

/**
 * Task that runs the action of an {@link ActionDispatcher}.
 */
class ActionTask extends QueuedTask {

	final ActionDispatcher owner;
	
	ActionTask(ActionDispatcher owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.action.run();
	}
	
}
