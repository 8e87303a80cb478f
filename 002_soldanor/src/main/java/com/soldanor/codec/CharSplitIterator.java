/*
 * Splits an AsciiLine at a separator char, yielding slices between separators. start >= 0 means a
 * part is ready; end holds the index of the last separator, or the line length. Trace for "a,"
 * with ',': the first part is slice(0,1) "a", and the next is the empty slice(2,2), after which
 * end equals the length and hasNext returns false. An empty line yields one empty part.
 */
package com.soldanor.codec;

import com.soldanor.reflect.AsciiLine;

import java.util.Iterator;
import java.util.NoSuchElementException;

//  Simple iterator used for splitting an AsciiLine into two or more
//    parts, similar to a String.split(char) call.

class CharSplitIterator
implements Iterator<AsciiLine>
{
    @Override
    public boolean  hasNext()
    {
        // Repeated hasNext calls do not skip parts, because start stays set until next consumes
        // it.
        if (this.start >= 0) return true;
        if (this.end >= this.owner.length()) return false;

        this.start = this.end + 1;
        this.end = this.owner.indexOf(this.separator, this.start);
        if (this.end < 0) this.end = this.owner.length();

        return true;
    }

    @Override
    public AsciiLine next()
    {
        if (this.start < 0)
        {
            if (!hasNext()) throw new NoSuchElementException();
        }
        
        AsciiLine raw = this.owner.slice(this.start, this.end);
        this.start = -1;
        return raw;
    }


    CharSplitIterator(AsciiLine owner, char separator)
    {
        this.owner = owner;
        this.end   = -1;
        this.start = -1;
        this.separator = separator;
    }


    final AsciiLine owner;

    private int  start;

    private int  end;

    private final char  separator;
}
