/*
 * Scheduled sampler whose samples are the current count of a selector statistics source.
 */
package com.soldanor.jmx;

import com.soldanor.engine.net.selector.SelectorStats;
import com.soldanor.sampling.ScheduledSampler;

class LoadSampler
    extends ScheduledSampler
{
    final Load load;
    final SelectorStats source;

    LoadSampler(Load load, SelectorStats source)
    {
        this.load = load;
        this.source = source;
    }

    @Override
    public long getSample() {return source.getCount();}

    /**
     * Returning false keeps this sampler running with no end condition, unlike the view-based
     * samplers that stop when their view closes.
     */
    @Override
    public boolean isFinished() {return false;}
}
