package com.soldanor.reflect;

import com.soldanor.init.ProxyLogger;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A reference to a {@link Resource} of an {@link Owner}, with the callback that releases the pair.
 */
public class CleanupRef {
	private static final ProxyLogger logger= ProxyLogger.getLogger("com.soldanor.reflect");

	/**
	 * The reference of work done outside any resource, such as completing a response.
	 */
	public static final AtomicReference<CleanupRef> DEFAULT= new AtomicReference<>(new CleanupRef(null, "default", null));

	/**
	 * The default reference itself: a task that ends outside any resource releases it.
	 */
	public static final CleanupRef INSTANCE= DEFAULT.get();

	/**
	 * The resource of the work running on the current thread.
	 */
	public static final Current CURRENT= new Current();
	/** What the running thread works for (a connection's socket, the connection), tracked by INSTANCE. */
	private final ThreadLocal<Object> tracked= new ThreadLocal<>();

	private final Resource resource;
	private final Object description;
	private final Disposable callback;

	/**
	 * @param resource the resource referred to
	 * @param description what the resource is, for the log
	 * @param owner the owner of the resource, if known
	 */
	CleanupRef(Resource resource, Object description, Owner owner) {
		this.resource= resource;
		this.description= description;
		this.callback= new ReleasableOwner(owner, resource);
	}

	/**
	 * @return a session for the named work on the resource of the reference
	 */
	public static Session createRef(CleanupRef ref, String name) {
		return new RefSession(ref, ref.resource, name);
	}

	/**
	 * @return a session for the named run traced under the reference
	 */
	public static Session open(CleanupRef tracer, String name) {
		return createRef(tracer, name);
	}

	/**
	 * @return the callback that releases the resource of this reference
	 */
	public Disposable getHandle() {
		return callback;
	}

	/**
	 * Releases the resource of this reference.
	 */
	public void release() {
		callback.dispose();
	}

	/**
	 * Tracks what the running thread works for from now on.
	 */
	public void register(Object resource) {
		tracked.set(resource);
	}

	/**
	 * Tracks what the running thread works for from now on, in place of what it tracked.
	 */
	public void track(Object resource) {
		tracked.set(resource);
	}

	/**
	 * @return what the running thread works for, to hand on to another thread
	 */
	public Object current() {
		return tracked.get();
	}

	/**
	 * @return the callback that releases the resource of the reference
	 */
	static Disposable getCallback(CleanupRef ref) {
		return ref.callback;
	}

	/**
	 * Releases the resource of a pair.
	 */
	static void release(ReleasableOwner pair) {
		if (logger.isDebugEnabled()) {
			logger.debug("Released " + pair.resource + (pair.owner != null ? " of owner " + pair.owner.sequence : ""));
		}
	}

	@Override
	public String toString() {
		return String.valueOf(description != null ? description : resource);
	}

	/**
	 * The resource of the work running on a thread: it tracks one handle per thread.
	 */
	public static final class Current implements Resource {
		private final ThreadLocal<Disposable> handle= new ThreadLocal<>();
		private final CleanupRef ref= new CleanupRef(this, "current", null);

		private Current() {
		}

		@Override
		public CleanupRef getResource() {
			return ref;
		}

		@Override
		public CleanupRef getTracer() {
			return ref;
		}

		@Override
		public Disposable getCurrent() {
			return handle.get();
		}

		@Override
		public void releaseCurrent() {
			Disposable current= handle.get();
			handle.remove();
			if (current != null) {
				current.dispose();
			}
		}

		@Override
		public void track(Disposable current) {
			handle.set(current);
		}

		/**
		 * Forgets the handle of this thread without releasing it, once its work has handed it on.
		 */
		public void clear() {
			handle.remove();
		}
	}
}
