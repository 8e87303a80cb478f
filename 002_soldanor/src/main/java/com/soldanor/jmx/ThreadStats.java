package com.soldanor.jmx;

import java.util.HashMap;
import java.util.Map;

/**
 * The average growth, per thread, of a figure that each thread of a pool accumulates (blocked count,
 * blocked time, CPU time) between two samples. A thread counts from its second sample on.
 */
class ThreadStats {
	private Map<Long, Long> last = new HashMap<Long, Long>();
	private Map<Long, Long> current;
	private long growth;
	private int threads;
	private long average;

	void startSample() {
		current = new HashMap<Long, Long>();
		growth = 0;
		threads = 0;
	}

	void add(long id, long value) {
		current.put(id, value);
		Long previous = last.get(id);
		if (previous != null) {
			growth += value - previous;
			threads++;
		}
	}

	void endSample() {
		last = current;
		average = threads > 0 ? growth / threads : 0;
	}

	long getAverage() {
		return average;
	}
}
