/*
 * A named condition whose active state lives in an AtomicBoolean; updateActive changes it and
 * calls the inherited signal only on activation.
 */
package com.soldanor.util.sync;

import java.util.concurrent.atomic.AtomicBoolean;

class ToggleFlag extends NamedCondition {

	private AtomicBoolean active;

	private ToggleFlag(String name, boolean isActive) {
		super(name);
		active = new AtomicBoolean(isActive);
	}

	ToggleFlag(String name, boolean isActive, SyntheticAccess access) {
		this(name, isActive);
	}

	@Override
	protected boolean isActive() {
		return active.get();
	}

	// Waiters are only signalled when the flag becomes active
	private void setActive(boolean isActive) {
		active.set(isActive);
		if (isActive) {
			signal();	
		}
	}

	/**
	 * Package-visible static route to the private setter, with the target flag passed explicitly.
	 */
	static void updateActive(ToggleFlag toggle, boolean isActive) {
		toggle.setActive(isActive);
	}
}
