package com.soldanor.jmx;

import com.soldanor.util.threading.LoadListener;

class ServerLoadListener implements LoadListener
{
    final ThreadPool owner;

    ServerLoadListener(ThreadPool owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLoad(long load)
    {
        owner.stats.update((int)load);
    }

    @Override
    public void onPending(int pending, long peak)
    {
        owner.stats.record(peak, pending);
    }
}
