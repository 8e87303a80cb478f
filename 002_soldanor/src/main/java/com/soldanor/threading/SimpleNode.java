/*
 * DispatchNode that is never pooled and takes its pool from its parent chain, giving null at a
 * root. Package code builds one only by passing an AccessToken.
 */
package com.soldanor.threading;

class SimpleNode extends DispatchNode {
	
	private SimpleNode(String name, NodeContext context, boolean traceable, boolean gcEnabled, DispatchNode parent) {
		super(name, context, traceable, gcEnabled, parent);
	}

	@Override
	public boolean isPooled() {
		return false;
	}

	@Override
	public AbstractDispatchPool self() {
		return parent != null ? parent.self() : null;
	}

	SimpleNode(String name, NodeContext context, boolean traceable, boolean gcEnabled, DispatchNode parent, AccessToken token) {
		this(name, context, traceable, gcEnabled, parent);
	}
}
