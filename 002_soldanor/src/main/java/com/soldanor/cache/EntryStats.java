/*
 * Per-entry counters for size, weight, removals and lookups, each updated under the instance lock.
 */
package com.soldanor.cache;

class EntryStats
{
    public String label;
    
    public int size = 0;
    
    public long totalWeight = 0;
    
    public int removals = 0;
    
    public int hits = 0;
    
    public int misses = 0;
    
    public long weightedSize = 0;
    
    public boolean closed = false;
    
    public synchronized void addWeight (final int weight)
    {
        totalWeight += weight;
    }
    
    public synchronized void add (final int weight)
    {
        size += 1;
        totalWeight += weight;
    }
    
    public synchronized void remove (final int weight)
    {
        // Adds the size from before each removal, so removing at sizes 3 and then 2 adds 5.
        weightedSize += size;
        
        size -= 1;
        totalWeight -= weight;
        ++ removals;
    }
    
    public synchronized void recordLookup (final boolean hit)
    {
        final boolean debug = CacheStats.isDebugMode();
        
        if (hit)
        {
            ++ hits;
            
            // With the debug flag set, a hit returns here; otherwise the hit is also counted as a
            // miss.
            if (debug)
            {
                return;
            }
        }
        
        ++ misses;
    }
    
    public synchronized void close()
    {
        this.closed = true;
    }
}
