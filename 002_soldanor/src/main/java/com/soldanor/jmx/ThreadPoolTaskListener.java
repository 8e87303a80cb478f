/*
 * Forwards task metric callbacks for a pool into a StatsCollector. A single result becomes one
 * sample, and a batch passes its result and count through together.
 */
package com.soldanor.jmx;

import com.soldanor.reflect.threading.TaskMetricsListener;
import com.soldanor.sampling.StatsCollector;

class ThreadPoolTaskListener implements TaskMetricsListener
{
  final ThreadPool pool;
  final StatsCollector collector;
  
  ThreadPoolTaskListener (ThreadPool pool, StatsCollector collector)
  { this.pool = pool;
    this.collector = collector;
  }

	/**
	 * The long result is narrowed to int before it is added.
	 */
	public void onResult (long result)
	{ collector.addSample((int)result);
	}
  
	public void onResults (int num, long result)
	{ collector.addSamples(result, num);
	}
}
