package com.soldanor.jmx;

import com.soldanor.threading.AbstractPoolView;
import com.soldanor.sampling.ScheduledSampler;

/**
 * Base class for samplers whose value is read from a pool view.
 */
abstract class AbstractCounterSampler
    extends ScheduledSampler
{
    private final AbstractPoolView view;

    public AbstractCounterSampler(AbstractPoolView view)
    {
        this.view = view;
    }

    @Override
    public final long getSample()
    {
        return sample(view);
    }

    @Override
    public boolean isFinished()
    {
        return view.isClosed();
    }

    /**
     * Extracts the sampled value from the given view.
     */
    public abstract long sample(AbstractPoolView view);
}
