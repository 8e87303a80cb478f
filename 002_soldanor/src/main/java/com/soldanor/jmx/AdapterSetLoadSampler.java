package com.soldanor.jmx;

import com.soldanor.threading.AbstractSessionView;
import com.soldanor.sampling.ScheduledSampler;

class AdapterSetLoadSampler extends ScheduledSampler
{
    final AbstractSessionView counter;
    final AdapterSet adapterSet;

    AdapterSetLoadSampler(AdapterSet adapterSet, AbstractSessionView counter)
    {
        this.adapterSet = adapterSet;
        this.counter = counter;
    }

    @Override
    public long getSample() {return counter.getTotalCount();}

    @Override
    public boolean isActive() {return counter.isReady();}
}
