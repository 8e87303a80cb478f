package com.soldanor.jmx;

/**
 * The figures of one resource (an item of an adapter set), kept by its {@link ResourceEventListener}
 * and {@link ResourceStateListener}: its events, subscriptions, sessions by state and switches.
 */
class Resource {
	final Counter events = new Counter();
	final Counter active_subscriptions = new Counter();
	final Counter sessions = new Counter();
	final Counter terminated = new Counter();
	final Counter closed = new Counter();
	final Counter timed_out = new Counter();
	final Counter switched = new Counter();
	final Counter created = new Counter();
	final Counter similar_switches = new Counter();
	final Counter irrelated_switches = new Counter();
}
