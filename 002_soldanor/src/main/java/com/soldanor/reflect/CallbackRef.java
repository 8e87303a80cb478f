package com.soldanor.reflect;

import com.soldanor.concurrent.LockHandle;

import java.lang.ref.PhantomReference;

/**
 * A phantom reference to an object that holds the {@link Disposable} callback
 * to be notified about that object.
 */
class CallbackRef extends PhantomReference<Object> {
	private final Disposable callback;

	private LockHandle handle;

	/**
	 * Creates a reference enqueued on the reaper of {@link ReferenceRegistry}.
	 * @param referent the object the new reference will be created for
	 * @param callback the object to notify about the referent
	 */
	public CallbackRef(Object referent, Disposable callback) {
		super(referent, ReferenceRegistry.getReaper());
		this.callback= callback;
	}

	// ------------------------------------------
	// I/O

	final void setHandle(LockHandle handle) {
		this.handle= handle;
	}

	final Disposable getCallback() {
		return this.callback;
	}

	final LockHandle getHandle() {
		return this.handle;
	}
}
