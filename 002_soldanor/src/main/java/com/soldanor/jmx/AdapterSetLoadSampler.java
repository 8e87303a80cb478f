/*
 * Samples the total queue size of a pool view on a schedule, and reports itself finished once that
 * view is closed.
 */
package com.soldanor.jmx;

import com.soldanor.threading.AbstractPoolView;
import com.soldanor.sampling.ScheduledSampler;

class AdapterSetLoadSampler extends ScheduledSampler
{
    final AbstractPoolView view;
    final AdapterSet adapterSet;

    AdapterSetLoadSampler(AdapterSet adapterSet, AbstractPoolView view)
    {
        this.adapterSet = adapterSet;
        this.view = view;
    }

    /**
     * Each sample is read from the view when the method is called; nothing is cached here.
     */
    @Override
    public long getSample() {return view.getTotalQueueSize();}

    @Override
    public boolean isFinished() {return view.isClosed();}
}
