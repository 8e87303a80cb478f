/*
 * Counter sampler tied to a thread pool; its sample is the view's total queue size, and it
 * finishes when the view closes.
 */
package com.soldanor.jmx;

import com.soldanor.threading.AbstractPoolView;

class ReadCounterSampler
    extends AbstractCounterSampler
{
    final ThreadPool owner;

    ReadCounterSampler(ThreadPool owner, AbstractPoolView view)
    {
        super(view);
        this.owner = owner;
    }

    @Override public long sample(AbstractPoolView view) {return view.getTotalQueueSize();}
}
