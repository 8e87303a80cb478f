package com.soldanor.reflect;

/**
 * The {@link Session} of a named piece of work on the resource of a {@link CleanupRef}, as
 * {@link CleanupRef#createRef(CleanupRef, String)} starts it: active until it is left, closed once it is
 * finished.
 */
final class RefSession implements Session {
	private final CleanupRef ref;
	private final Resource resource;
	private volatile String name;
	private volatile boolean active= true;
	private volatile boolean closed;

	RefSession(CleanupRef ref, Resource resource, String name) {
		this.ref= ref;
		this.resource= resource;
		this.name= name;
	}

	@Override
	public Resource getResource() {
		return resource;
	}

	/**
	 * @return the reference while this session is open, null once it is closed
	 */
	@Override
	public CleanupRef getPendingRef() {
		return closed ? null : ref;
	}

	@Override
	public CleanupRef getRef() {
		return ref;
	}

	/**
	 * Nothing is held back: there is nothing to flush.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public boolean isValid() {
		return !closed;
	}

	@Override
	public void setName(String name) {
		this.name= name;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void leave() {
		active= false;
	}

	@Override
	public void finish() {
		active= false;
		closed= true;
	}

	@Override
	public String toString() {
		return name + " on " + ref;
	}
}
