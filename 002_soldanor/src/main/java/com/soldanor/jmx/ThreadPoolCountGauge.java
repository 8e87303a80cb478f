/*
 * Reports the current value of the pool's execution statistics as the count, read fresh on each
 * sample.
 */
package com.soldanor.jmx;

import com.soldanor.sampling.CountSampler;

class ThreadPoolCountGauge extends CountSampler
{
  final ThreadPool pool;
  
  ThreadPoolCountGauge (ThreadPool pool)
  {
    this.pool = pool;
  }
  
  public long getCount()
  { return ThreadPool.getExecStats(pool).getValue();
  }
}
