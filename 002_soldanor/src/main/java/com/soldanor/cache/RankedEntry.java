/*
 * Pairs a value with an integer rank and a sequence number from a shared counter, and orders
 * entries by rank and then by creation order. The rank-only constructor builds a valueless probe
 * whose Integer.MIN_VALUE sequence is never greater than any other, so it sorts first among equal
 * ranks.
 */
package com.soldanor.cache;

import java.util.concurrent.atomic.AtomicInteger;

final class RankedEntry<T> implements Comparable<RankedEntry<T>>
{
    /**
     * Shared by all instances; the first entry gets 1.
     */
    private static AtomicInteger sequence = new AtomicInteger(0);
    
    private final T value;
    private final int rank;
    private final int seq;
    
    public RankedEntry (final T value, final int rank)
    {
        assert value != null;
        
        this.value = value;
        this.rank = rank;
        this.seq = sequence.incrementAndGet();
    }
    
    public RankedEntry (final int rank)
    {
        this.value = null;
        this.rank = rank;
        this.seq = Integer.MIN_VALUE;
    }
    
    @Override
    public int compareTo (final RankedEntry<T> e)
    {
        if (this == e)
        {
            return 0;
        }
        
        // When checking is on, two distinct entries holding the same value fail this assertion.
        assert ! CacheConfig.getInstance().isChecking() || value != e.value;

        if (rank != e.rank)
        {
            return rank - e.rank;
        }

        final int pos = Integer.compare(seq, e.seq);
        
        if (pos != 0)
        {
            return pos;
        }
        else
        {
            // Reached only when rank and sequence both match, as with two probes of the same rank;
            // falls back to Object's class-and-hash text.
            return toString().compareTo(e.toString());
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals (final Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        if (! (obj instanceof RankedEntry<?>))
        {
            return false;
        }
        
        // Equal only when compareTo gives 0, which keeps equality consistent with the ordering.
        return 0 == compareTo((RankedEntry<T>) obj);
    }
    
    @Override
    public int hashCode()
    {
        // Entries that are equal share rank and sequence, so their hashes match.
        return rank ^ seq;
    }
    
    @Override
    public String toString()
    {
        return super.toString();
    }
    
    static Object getValue (final RankedEntry<?> entry)
    {
        return entry.value;
    }
}
