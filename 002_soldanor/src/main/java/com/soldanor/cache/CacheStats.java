/*
 * Keeps queue statistics: hits, misses and removals as atomics, and evictions, rejections and a
 * running size range under the instance lock. A process-wide debug flag is switched on when the
 * class initializes and changes how accesses are counted.
 */
package com.soldanor.cache;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheStats
{
    public final AtomicInteger hits = new AtomicInteger(0);
    public final AtomicInteger misses = new AtomicInteger(0);
    public final AtomicInteger removals = new AtomicInteger(0);
    
    public int initialSize = 0;
    public int evictions = 0;
    public int rejections = 0;
    public int minSize = 0;
    public int maxSize = 0;
    
    static
    {
        if (isNotDebugMode())
        {
            setDebugMode(true);
        }
    }
    
    public synchronized void recordAccess (final boolean evicted)
    {
        final boolean debug = isNotDebugMode();
        
        // Size is derived, not stored: initialSize 0, 5 hits, 1 removal and 1 eviction give 3, and
        // that value can widen minSize or maxSize.
        final int size = initialSize + hits.get() - removals.get() - evictions;
        
        if (evicted)
        {
            evictions += 1;
            
            // While the flag is set, debug is false here, so an eviction counts only toward
            // evictions.
            if (debug)
            {
                rejections += 1;
            }
        }
        else
        {
            rejections += 1;
        }
        
        if (size < minSize)
        {
            minSize = size;
        }
        
        if (size > maxSize)
        {
            maxSize = size;
        }
    }
    
    private static boolean debugMode;
    
    public static void setDebugMode (final boolean value)
    {
        debugMode = value;
    }
    
    public static boolean isDebugMode()
    {
        return debugMode;
    }
    
    public static boolean isNotDebugMode()
    {
        return ! isDebugMode();
    }
}
