/*
 * Reports the current value of the pool's queue statistics as the count, read fresh on each
 * sample.
 */
package com.soldanor.jmx;

import com.soldanor.sampling.CountSampler;

class ThreadPoolLoadGauge extends CountSampler
{
  final ThreadPool pool;
  
  ThreadPoolLoadGauge (ThreadPool pool)
  {
    this.pool = pool;
  }
  
  public long getCount()
  { return ThreadPool.getQueueStats(pool).getValue();
  }
}
