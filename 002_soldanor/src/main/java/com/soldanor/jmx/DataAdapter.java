package com.soldanor.jmx;

/**
 * The figures of one data adapter, kept by its {@link DataAdapterEventListener}: the events it sent,
 * those accepted, and its active subscriptions.
 */
class DataAdapter {
	final Counter events = new Counter();
	final Counter accepted_events = new Counter();
	final Counter active_subscriptions = new Counter();
}
