package com.soldanor.reflect;

/**
 * Takes the enqueued {@link CallbackRef}s off the reaper of the {@link ReferenceRegistry},
 * unregisters them and notifies their callbacks.
 */
class ReaperThread extends Thread {

	ReaperThread(String name) {
		super(name);
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			CallbackRef ref;
			try {
				ref= (CallbackRef) ReferenceRegistry.getReaper().remove();
			} catch (InterruptedException e) {
				return;
			}
			if (ref.getHandle() != null) {
				ref.getHandle().release(true);
			}
			try {
				ref.getCallback().dispose();
			} catch (RuntimeException e) {
				ReferenceRegistry.getDefaults().error("Callback failed", e);
			}
		}
	}
}
