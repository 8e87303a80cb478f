/*
 * Logs a pool's statistics under the pool's lock and then schedules a new copy of itself on the
 * same Scheduler. The delay follows the logger's level.
 */
package com.soldanor.cache;

import com.soldanor.init.Platform;
import com.soldanor.threading.Scheduler;

import java.util.TimerTask;

class RefreshTask extends TimerTask
{
    final Pool owner;

    final CacheStats stats;
    
    final Scheduler target;
    
    RefreshTask (final Pool owner, final CacheStats stats, final Scheduler target)
    {
        this.owner = owner;
        this.stats = stats;
        this.target = target;
    }
    
    @Override
    public void run()
    {
        final boolean debug = CacheStats.isDebugMode();
        
        long delay;
        
        synchronized (Pool.getLock(owner))
        {
            Pool.logStats(owner, Pool.getLock(owner), stats, Pool.getLogger());
        }
        
        // Debug logging gives 1000, info 10000 and anything else 100000, so more verbose levels
        // report at shorter intervals.
        if (Pool.getLogger().isDebugEnabled())
        {
            delay = 1000;
        }
        else if (Pool.getLogger().isInfoEnabled())
        {
            delay = 10000;
        }
        else
        {
            delay = 100000;
        }
        
        // A fresh task is scheduled each time, and the run repeats indefinitely.
        target.schedule(new RefreshTask(owner, stats, target), delay);
        
        // With the flag cleared, each run also advances Platform's tick by one.
        if (! debug)
        {
            int tick = Platform.getTick();
            ++ tick; Platform.setTick(tick);
        }
    }
}
