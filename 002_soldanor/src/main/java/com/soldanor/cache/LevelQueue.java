/*
 * Files values into buckets by integer rank, using a table of ascending thresholds shared by all
 * instances. Values are served from the highest or lowest non-empty bucket, or from the bucket at
 * or above a requested rank. The static block reads three settings through Config and splits each
 * power of two into evenly spaced thresholds. add widens the highest and lowest bucket hints, and
 * polls start scanning from those hints. When a poll moves past empty buckets it tries to narrow
 * the hints, and it uses the version and stamp counters to detect a concurrent add. The CacheStats
 * flag decides whether scans and sums go past a single bucket.
 */
package com.soldanor.cache;

import com.soldanor.init.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LevelQueue<T> extends BaseQueue<T>
{
    /**
     * Each power of two is split into at most 2^highShift levels.
     */
    private static final int highShift;
    /**
     * Exponent of the smallest threshold; a rank below 2^baseLevel has no bucket.
     */
    private static final int baseLevel;
    /**
     * Number of buckets past the ceiling bucket that pollCeiling may also try.
     */
    private static final int scanWindow;
    /**
     * Strictly ascending, which the assertions below check; bucket i holds ranks from
     * thresholds[i] up to, but not including, thresholds[i + 1].
     */
    private static final int[] thresholds;
    
    static
    {
        final String blob = "";
        final int length = "".length();
        
        String[] words = new String[3];
        
        int pos = 0;
        
        // decode the packed strings; each chunk is preceded by its length
        char chunk = '\u0010';
        int idx = -1;
        
        while (true)
        {
            ++ idx;
            
            final char[] data = blob.substring(idx, idx + chunk).toCharArray();
            
            int i = 0;
            do
            {
                final int mask;
                
                switch (i % 7)
                {
                    case 0 : mask = 3; break;
                    case 1 : mask = 38; break;
                    case 2 : mask = 35; break;
                    case 3 : mask = 24; break;
                    case 4 : mask = 15; break;
                    case 5 : mask = 72; break;
                    default : mask = 83;
                }
                
                data[i] ^= 64 ^ mask;
                
                ++ i;
            }
            while (i < data.length);
            
            words[pos ++] = new String(data).intern();
            
            // Moves idx past the chunk just read; the char found there is the next chunk's length,
            // and the loop stops once idx reaches the end.
            if ((idx += chunk) < length)
            {
                chunk = blob.charAt(idx);
            }
            else
            {
                break;
            }
        }
        
        // The decoded words serve as Config keys, with 4, 4 and 2 as the defaults; highShift is
        // one less than its setting, so the default gives 3.
        highShift = Config.getInt(words[2], 4) - 1;
        baseLevel = Config.getInt(words[0], 4);
        scanWindow = Config.getInt(words[1], 2);
        
        // Finally fill in the table with the valid thresholds
        List<Integer> list = new ArrayList<Integer>();
        
        for (int x = baseLevel; x < 31; ++ x)
        {
            int base = 1 << x;
            
            int count;
            int shift;
            
            // Once an octave is wide enough, it is split into 2^highShift steps of 2^(x -
            // highShift); below that, steps of 2^baseLevel are used. With baseLevel 4 and
            // highShift 3: x = 5 gives 32 and 48, x = 8 gives 256, 288, ..., 480, and the table
            // has 199 entries in all, every one below 2^31.
            if (x - highShift >= baseLevel)
            {
                count = 1 << highShift;
                shift = x - highShift;
            }
            else
            {
                count = 1 << (x - baseLevel);
                shift = baseLevel;
            }
            
            for (int i = 0; i < count; ++ i)
            {
                final int level = base + (i << shift);
                list.add(level);
            }
        }
        
        int look = 0;
        thresholds = new int[list.size()];
        
        assert list.size() > 0;
        
        for (Integer level : list)
        {
            thresholds[look ++] = level;
        }

        // Checked only when assertions are on; a non-increasing table would break both binary
        // searches.
        for (int x = 0; x < thresholds.length; ++ x)
        {
            if (x > 0)
            {
                assert thresholds[x] > thresholds[x - 1];
            }
        }
    }
    
    /**
     * Gives the index of the smallest threshold that is at least level, or -1 above the largest.
     * Example: with 16, 32, 48, 64, ..., level 50 gives insertion point 3, which is the index of
     * 64.
     */
    private static int ceilingIndex (final int level)
    {
        final int pos = Arrays.binarySearch(thresholds, level);
        
        if (pos >= 0)
        {
            return pos;
        }
        
        final int fix = -(pos + 1);
        
        if (fix < thresholds.length)
        {
            return fix;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Gives the index of the largest threshold that is at most level, or -1 below the first one.
     * Example: level 50 gives 2 (threshold 48), and level 10 gives -1.
     */
    private static int floorIndex (final int level)
    {
        final int pos = Arrays.binarySearch(thresholds, level);
        
        if (pos >= 0)
        {
            return pos;
        }
        
        final int fix = -(pos + 1);
        
        if (fix > 0)
        {
            return fix - 1;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * One bucket per threshold, at the same index.
     */
    private final Bucket<T>[] buckets;
    
    /**
     * Hint for the top bucket that may be non-empty; -1 means none.
     */
    private final AtomicInteger highest = new AtomicInteger();
    /**
     * Hint for the bottom bucket that may be non-empty; thresholds.length means none.
     */
    private final AtomicInteger lowest = new AtomicInteger();

    /**
     * add and the hint restores raise version first and stamp last, so the two differ only while
     * such an update is in progress. A poll captures stamp, and advanceHigh and retreatLow act
     * only while version still equals that value.
     */
    private final AtomicInteger version = new AtomicInteger(0);
    private final AtomicInteger stamp = new AtomicInteger(0);
    
    @SuppressWarnings("unchecked")
    public LevelQueue (final boolean free)
    {
        super(free);
        
        buckets = new Bucket[thresholds.length];
        
        for (int i = 0; i < thresholds.length; ++ i)
        {
            buckets[i] = new Bucket<T>(null);
        }
        
        highest.set(-1);
        lowest.set(thresholds.length);
    }
    
    /**
     * CAS loop that raises highest to at least lo and never lowers it. While the flag is set it
     * retries until highest >= lo; if the flag is cleared it makes one attempt.
     */
    private void raiseHighest (final int lo)
    {
        final boolean debug = CacheStats.isNotDebugMode();
        
        while (true)
        {
            final int current = highest.get();
            
            if (current >= lo)
            {
                break;
            }
            
            highest.compareAndSet(current, lo);
            
            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Mirror of raiseHighest: lowers lowest to at most hi.
     */
    private void lowerLowest (final int hi)
    {
        final boolean debug = CacheStats.isNotDebugMode();
        
        while (true)
        {
            final int current = lowest.get();
            
            if (current <= hi)
            {
                break;
            }
            
            lowest.compareAndSet(current, hi);
            
            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Lowers the highest hint to hi only if no add has begun since the poll read stamp.
     */
    private void advanceHigh (final int hi, final int stamp)
    {
        if (version.get() == stamp)
        {
            final int prev = highest.getAndSet(hi);
            
            if (prev <= hi)
            {
                return; // not necessary
            }
            
            if (version.get() == stamp)
            {
                // advance safe
            }
            else
            {
                // An add ran between the two checks and may have filed into a bucket above hi, so
                // the hint is raised back to prev inside a version and stamp pair of its own.
                version.incrementAndGet();
                
                raiseHighest(prev);
                
                this.stamp.incrementAndGet();
            }
        }
    }

    /**
     * Mirror of advanceHigh: raises the lowest hint to lo only if no add intervened.
     */
    private void retreatLow (final int lo, final int stamp)
    {
        if (version.get() == stamp)
        {
            final int prev = lowest.getAndSet(lo);
            
            if (prev >= lo)
            {
                return; // not necessary
            }
            
            if (version.get() == stamp)
            {
                // retreat safe
            }
            else
            {
                version.incrementAndGet();
                
                lowerLowest(prev);
                
                this.stamp.incrementAndGet();
            }
        }
    }
    
    @Override
    public boolean add (final T value, final int rank)
    {
        final boolean debug = CacheStats.isDebugMode();
        
        // Files under the floor threshold, so rank 50 goes into bucket 48. A rank below the first
        // threshold is rejected and returns false.
        final int index = floorIndex(rank);
        
        if (stats != null)
        {
            // With the flag set, a filed value counts one hit; with it cleared, it counts a hit
            // and a miss. A rejected value counts a miss.
            if (index != -1)
            {
                stats.hits.incrementAndGet();
                
                if (! debug)
                {
                    stats.misses.incrementAndGet();
                }
            }
            else
            {
                stats.misses.incrementAndGet();
            }
        }
        
        if (index != -1)
        {
            buckets[index].add(value);
            
            // Bumping version before widening the hints makes a poll running at the same time
            // refuse to narrow them over this value.
            version.incrementAndGet();
            
            raiseHighest(index);
            lowerLowest(index);
            
            stamp.incrementAndGet();
            
            return true;
        }
        
        return false;
    }
    
    @Override
    public T pollLast()
    {
        T value = null;
        
        final boolean debug = CacheStats.isDebugMode();
        
        final int stamp = this.stamp.get();
        
        // The scan starts at the hint, not at the top of the table. If highest is -1 the loop is
        // skipped and null is returned.
        int want = highest.get();
        int look = want;
        
        while (look >= 0)
        {
            value = buckets[look].poll();
            
            if (value != null)
            {
                // With the flag set, the scan stops on the bucket that gave a value, and look
                // stays at that index.
                if (debug)
                {
                    break;
                }
            }
            
            -- look;
            
            // With the flag cleared, only one bucket is polled and look ends one below it.
            if (! debug)
            {
                break;
            }
        }
        
        // Example: highest 5, buckets 5 and 4 empty, a value in bucket 3; look ends at 3 and the
        // hint is lowered to 3. If every bucket is empty, look ends at -1.
        if (look < want)
        {
            advanceHigh(look, stamp);
        }
        
        if (value != null)
        {
            if (stats != null)
            {
                stats.removals.incrementAndGet();
            }
        }
        
        return value;
    }
    
    @Override
    public T pollFirst()
    {
        T value = null;
        
        final boolean debug = CacheStats.isNotDebugMode();
        
        final int stamp = this.stamp.get();
        
        // Scans upward from the lowest hint; this debug is the inverse of the flag.
        int want = lowest.get();
        int look = want;
        
        while (look < buckets.length)
        {
            value = buckets[look].poll();
            
            if (value != null)
            {
                if (! debug)
                {
                    break;
                }
            }
            
            ++ look;
            
            if (debug)
            {
                break;
            }
        }
        
        // When every bucket is empty, look reaches buckets.length and the hint becomes the empty
        // marker.
        if (look > want)
        {
            retreatLow(look, stamp);
        }
        
        if (value != null)
        {
            if (stats != null)
            {
                stats.removals.incrementAndGet();
            }
        }
        
        return value;
    }
    
    @Override
    public T pollCeiling (final int want)
    {
        final boolean debug = CacheStats.isNotDebugMode();
        
        T value = null;
        
        final int index = ceilingIndex(want);
        
        // Tries buckets index through index + scanWindow inclusive, stopping at the table end.
        // Example: want 50 with scanWindow 2 tries 64, 80 and 96. A want above the largest
        // threshold tries none. The hints are not updated here.
        if (index != -1)
        {
            final int limit = index + scanWindow;
            
            search:
            {
                for (int look = index; look <= limit && look < buckets.length; ++ look)
                {
                    value = buckets[look].poll();
                    
                    if (value != null)
                    {
                        if (! debug)
                        {
                            break search;
                        }
                    }
                    
                    // With the flag cleared, only the ceiling bucket is tried.
                    if (debug)
                    {
                        break search;
                    }
                }
            }
        }
        
        if (stats != null)
        {
            // A hit counts as an eviction, and a miss as a rejection.
            stats.recordAccess(value != null);
        }
        
        return value;
    }
    
    @Override
    public int ceilingKey (final int want)
    {
        // Example: want 50 gives 64, and a want above every threshold comes back unchanged.
        final int look = ceilingIndex(want);
        
        if (look != -1)
        {
            assert thresholds[look] >= want;
            
            return thresholds[look];
        }
        else
        {
            return want;
        }
    }
    
    @Override
    public int size()
    {
        int size = 0;
        
        final boolean debug = CacheStats.isDebugMode();
        
        // Buckets are read one at a time, so adds and polls can land between reads. With the flag
        // cleared, only bucket 0 is counted.
        for (int i = 0; i < buckets.length; ++ i)
        {
            size += buckets[i].size();
            
            if (! debug)
            {
                break;
            }
        }
        
        return size;
    }
}
