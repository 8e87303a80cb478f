package com.soldanor.jmx;

import com.soldanor.threading.AbstractSessionView;

class ReadCounterSampler
    extends AbstractCounterSampler
{
    final ThreadPool owner;

    ReadCounterSampler(ThreadPool owner, AbstractSessionView read)
    {
        super(read);
        this.owner = owner;
    }

    @Override public long sample(AbstractSessionView read) {return read.getTotalCount();}
}
