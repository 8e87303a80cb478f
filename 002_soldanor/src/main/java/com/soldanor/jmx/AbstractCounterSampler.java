package com.soldanor.jmx;

import com.soldanor.threading.AbstractSessionView;
import com.soldanor.sampling.ScheduledSampler;

/**
 * Base class for samplers whose value is read from a session view.
 */
abstract class AbstractCounterSampler
    extends ScheduledSampler
{
    private final AbstractSessionView counter;

    public AbstractCounterSampler(AbstractSessionView counter)
    {
        this.counter = counter;
    }

    @Override
    public final long getSample()
    {
        return sample(counter);
    }

    @Override
    public boolean isActive()
    {
        return counter.isReady();
    }

    /**
     * Extracts the sampled value from the given counter.
     */
    public abstract long sample(AbstractSessionView counter);
}
