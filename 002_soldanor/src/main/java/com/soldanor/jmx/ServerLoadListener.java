/*
 * Feeds load callbacks into the owning thread pool's queue statistics. Each load becomes one
 * sample, and each pending report adds the peak and pending values together.
 */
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
        // The int cast keeps only the low 32 bits of loads above Integer.MAX_VALUE.
        ThreadPool.getQueueStats(owner).addSample((int)load);
    }

    @Override
    public void onPending(int pending, long peak)
    {
        ThreadPool.getQueueStats(owner).addSamples(peak, pending);
    }
}
