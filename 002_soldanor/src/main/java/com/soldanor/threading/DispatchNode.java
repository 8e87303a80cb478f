package com.soldanor.threading;

/**
 * A node of a tree of dispatchers; a node that is not pooled dispatches through the pool of its parent.
 */
abstract class DispatchNode {

	final String name;

	final NodeContext context;

	final boolean traceable;

	final boolean gcEnabled;

	protected final DispatchNode parent;

	DispatchNode(String name, NodeContext context, boolean traceable, boolean gcEnabled, DispatchNode parent) {
		this.name = name;
		this.context = context;
		this.traceable = traceable;
		this.gcEnabled = gcEnabled;
		this.parent = parent;
	}

	/**
	 * @return whether the node has a pool of its own
	 */
	public abstract boolean isPooled();

	/**
	 * @return the pool that the node dispatches through, or null
	 */
	public abstract AbstractDispatchPool self();
}
