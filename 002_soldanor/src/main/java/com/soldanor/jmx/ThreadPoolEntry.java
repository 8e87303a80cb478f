package com.soldanor.jmx;

import com.soldanor.reflect.threading.QueueMonitor;
import com.soldanor.sampling.DelayCounter;
import com.soldanor.threading.AbstractPoolView;

/**
 * A pool as the {@link Load} bean follows it: its figures in the load's totals, and, once a queue
 * monitor is attached, the queue waits sampled at each of the load's samples.
 */
class ThreadPoolEntry {
	final Load load;
	final AbstractPoolView pool;
	volatile QueueMonitor monitor;
	final DelayCounter delay = new DelayCounter();

	ThreadPoolEntry(Load load, AbstractPoolView pool) {
		this.load = load;
		this.pool = pool;
	}

	/**
	 * Adds the pool's queue and threads to the load's totals.
	 */
	void start() {
		Load.getPoolQueueOf(load).addSampler(new LoadMetricSampler(load, pool));
		Load.getTotalPooledThreadsOf(load).addSampler(new AbstractCounterSampler(pool) {
			@Override
			public long sample(AbstractPoolView view) {
				return view.getThreadCount();
			}
		});
		Load.getActivePooledThreadsOf(load).addSampler(new AbstractCounterSampler(pool) {
			@Override
			public long sample(AbstractPoolView view) {
				return view.getRunning();
			}
		});
		Load.getWaitingPooledThreadsOf(load).addSampler(new AbstractCounterSampler(pool) {
			@Override
			public long sample(AbstractPoolView view) {
				return view.getWaiting();
			}
		});
	}

	void setMonitor(QueueMonitor monitor) {
		this.monitor = monitor;
	}
}
