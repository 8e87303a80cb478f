package com.soldanor.jmx;

/**
 * The figures of the mobile push notifications, kept by {@link PushNotificationsListener} and
 * {@link PushStatsListener}: the queued alterations, and the latest minimum delay, pending and peak
 * counts of the notifier.
 */
class PushNotifications {
	final Counter queued_alterations = new Counter();
	private final Counter minDelay = new Counter();
	private final Counter pending = new Counter();
	private final Counter peak = new Counter();

	static Counter minSampler(PushNotifications notifications) {
		return notifications.minDelay;
	}

	static Counter pendingSampler(PushNotifications notifications) {
		return notifications.pending;
	}

	static Counter peakSampler(PushNotifications notifications) {
		return notifications.peak;
	}
}
