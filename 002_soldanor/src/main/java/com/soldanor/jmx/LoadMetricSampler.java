/*
 * Supplies a counter sampler whose sample is the total queue size of whichever pool view it is
 * asked to read.
 */
package com.soldanor.jmx;

import com.soldanor.threading.AbstractPoolView;

class LoadMetricSampler extends AbstractCounterSampler
{
  final Load load;
  
  LoadMetricSampler (Load load, AbstractPoolView view)
  { super (view);
    this.load = load;
  }
  
  public long sample (AbstractPoolView view)
  { return view.getTotalQueueSize();
  }
}
