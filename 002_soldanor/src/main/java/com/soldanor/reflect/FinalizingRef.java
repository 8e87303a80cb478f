package com.soldanor.reflect;

/**
 * A {@link CleanupRef} to a {@link Resource} whose callback is disposed of at finalize time.
 */
final class FinalizingRef extends CleanupRef {

	FinalizingRef(Resource resource, Object msg) {
		super(resource, msg, null);
	}

	// ------------------------------------------
	// Overrides Object

	@Override
	protected void finalize() {
		CleanupRef.getCallback(this).dispose();
	}
}
