/*
 * Base of a per-item delivery object: it holds a final ItemHandle naming the table binding, index
 * and name, and leaves binding, activation, timing, throttling and reset to subclasses. matches
 * and snapshot are the only behaviour defined here, both built on the handle or on the abstract
 * time getters.
 */
package com.soldanor.push.subscription;

import com.soldanor.diff.Request;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.engine.metadata.StateException;
import com.soldanor.push.Session;
import com.soldanor.push.connection.ConnectionContext;
import com.soldanor.dispatch.PendingDelivery;
import com.soldanor.codec.NumberSource;
import com.soldanor.subscription.Context;
import com.soldanor.reflect.context.ExecutionContext;

public abstract class ItemBase {
	/**
	 * Identity of this item within its table binding, used by matches.
	 */
	public final ItemHandle handle;

	public abstract void bindTo(ConnectionContext paramConnectionContext, ExecutionContext paramExecutionContext);

	public abstract void attach(PendingDelivery paramPendingDelivery);

	public abstract PendingDelivery getPending();

	public abstract int getCount();

	public abstract void setIndex(int paramInt);

	public abstract void release();

	public abstract void setTimestamp(long paramLong);

	public abstract void submit(long paramLong, ExecutionContext paramExecutionContext);

	public abstract void activate(Request paramRequest, boolean paramBoolean,
			Context paramContext, ConnectionContext paramConnectionContext, ExecutionContext paramExecutionContext)
			throws ProtocolException, StateException;

	public abstract long getTimestamp();

	public abstract void setTimeout(long paramLong);

	public abstract boolean isActive();

	public abstract void applySession(Session paramSession);

	public abstract void setReady(boolean paramBoolean);

	public abstract void setThrottle(long paramLong, int paramInt);

	public abstract int getCommandIndex();

	public abstract void clear();

	public abstract void reset();

	public abstract long getSentAt();

	public abstract long getReceivedAt();

	public abstract long getAcknowledgedAt();

	/**
	 * Builds a new handle from the table, index and name.
	 */
	public ItemBase(TableBinding table, int index, NumberSource name) {
		this.handle = new ItemHandle(table, index, name);
	}

	/**
	 * Uses the given handle as it is, so several instances can share one handle.
	 */
	public ItemBase(ItemHandle handle) {
		this.handle = handle;
	}

	/**
	 * Final, so every subclass keeps the handle's notion of sameness: equal index and the same
	 * subscription table.
	 */
	public final boolean matches(ItemBase item) {
		return this.handle.isSameAs(item.handle);
	}

	/**
	 * Reads sent, received and acknowledged times once each, in that order, into a new Timings.
	 */
	public Timings snapshot() {
		return new Timings(this.getSentAt(), this.getReceivedAt(),
				this.getAcknowledgedAt());
	}
}
