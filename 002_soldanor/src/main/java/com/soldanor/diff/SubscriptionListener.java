package com.soldanor.diff;

import com.soldanor.dispatch.subscription.SubscriptionEvent;

/**
 * Receives the events of the subscriptions to a data adapter's items.
 */
public interface SubscriptionListener {
	void onEventReceived(SubscriptionEvent event);

	void onStop(SubscriptionEvent event);

	void onStart(SubscriptionEvent event);

	void onEventAccepted(SubscriptionEvent event);

	void onEventRevoked(SubscriptionEvent event);
}
