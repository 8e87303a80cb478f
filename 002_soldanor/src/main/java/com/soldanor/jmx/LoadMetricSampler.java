package com.soldanor.jmx;

import com.soldanor.threading.AbstractSessionView;

class LoadMetricSampler extends AbstractCounterSampler
{
  final Load load;
  
  LoadMetricSampler (Load load, AbstractSessionView sessionView)
  { super (sessionView);
    this.load = load;
  }
  
  public long sample (AbstractSessionView sessionView)
  { return sessionView.getTotalCount();
  }
}
