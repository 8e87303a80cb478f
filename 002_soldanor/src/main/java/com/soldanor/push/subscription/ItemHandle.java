/*
 * Fixed identity of an item inside a table binding: the binding, an index and a name. Most getters
 * delegate to the binding's current SubscriptionTable on each call, so they reflect whatever the
 * binding returns then.
 */
package com.soldanor.push.subscription;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.codec.NumberSource;
import com.soldanor.subscription.SubscriptionTable;

public final class ItemHandle {
	private final TableBinding table;
	private final int index;
	private final NumberSource name;

	public ItemHandle(TableBinding table, int index, NumberSource name) {
		this.table = table;
		this.index = index;
		this.name = name;
	}

	public final TableBinding getTable() {
		return this.table;
	}

	public final int getIndex() {
		return this.index;
	}

	public final SubscriptionTable getSubscription() {
		return this.table.getSubscription();
	}

	public final NumberSource getName() {
		return this.name;
	}

	public final NumberSource getSourceName() {
		return this.getSubscription().getDataSource();
	}

	/**
	 * The index is compared first, so handles with different indexes differ without consulting
	 * their subscriptions; equal indexes defer to isSameTable.
	 */
	public final boolean isSameAs(ItemHandle item) {
		return this.index != item.index ? false
				: this.getSubscription().isSameTable(item.getSubscription());
	}

	/**
	 * The name is the key of the Item listening to the subscription.
	 */
	public final NumberSource getListenerName() {
		return this.getSubscription().getListener().getKey();
	}

	public final String[] getFieldNames() {
		return this.getSubscription().getFieldNames();
	}

	public final boolean isMode(Mode mode) {
		return this.table.getMode() == mode;
	}

	public final boolean isFrozen() {
		return this.getSubscription().isFrozen();
	}
}
