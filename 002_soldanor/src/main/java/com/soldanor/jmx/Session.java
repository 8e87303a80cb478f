package com.soldanor.jmx;

import com.soldanor.dispatch.update.Update;

/**
 * The figures of one client session, kept by its {@link SessionEventListener}: the update it has
 * in flight, and the counts of its alterations, updates, links and closes. Created by the session
 * layer for each session while per-session beans are on.
 */
class Session {
	volatile boolean alter_queued;
	volatile boolean alter_accounted;
	volatile boolean alter_dropped;
	volatile boolean physical_paused;
	volatile Update physical_update;
	volatile int physical_queue_size;

	final Counter alterations = new Counter();
	final Counter updates = new Counter();
	final Counter off = new Counter();
	final Counter hungs = new Counter();
	final Counter stalleds = new Counter();
	final Counter closeds = new Counter();
	final Counter linked = new Counter();
}
