package com.soldanor.dispatch.subscription;

/**
 * An event of a subscription: how many item events it stands for.
 */
public class SubscriptionEvent {
	public final int count;

	public SubscriptionEvent(int count) {
		this.count = count;
	}
}
