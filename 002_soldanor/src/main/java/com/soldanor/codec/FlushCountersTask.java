/*
 * Timer task that moves counters' pending values into their totals while holding the lock of the
 * CounterRegistry map.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

final class FlushCountersTask
extends TimerTask
{
    public @Override void run()
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        synchronized (CounterRegistry.counters())
        {
            for (Map.Entry e : (Set<Map.Entry>) CounterRegistry.counters().entrySet())
            {
                Counter c = (Counter) e.getValue();
                // getAndSet(0) reads and zeroes in one atomic step, so increments arriving after
                // the read carry over to the next flush.
                c.total += c.pending.getAndSet(0);

                if (hooks == null) break;
            }
        }
    }
}
