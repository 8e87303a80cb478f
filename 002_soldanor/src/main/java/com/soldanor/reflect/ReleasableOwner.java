package com.soldanor.reflect;

/**
 * A tuple made from a Resource object and the owner object that holds it.
 */
class ReleasableOwner implements Disposable {
	/**
	 * The resource.
	 */
	public final Resource resource;

	/**
	 * The owner of the resource.
	 */
	public final Owner owner;

	public ReleasableOwner(Owner owner, Resource resource) {
		this.owner= owner;
		this.resource= resource;
	}

	// ------------------------------------------
	// Implementation of Disposable

	/**
	 * Releases this pair through {@link CleanupRef}.
	 */
	@Override
	public void dispose() {
		CleanupRef.release(this);
	}
}
