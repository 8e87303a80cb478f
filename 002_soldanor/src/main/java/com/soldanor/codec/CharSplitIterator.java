package com.soldanor.codec;

import com.soldanor.util.RawStringIterator;

import java.util.NoSuchElementException;

//  Simple iterator used for splitting a RawString into two or more
//    parts, similar to a String.split(char) call.

class CharSplitIterator
implements RawStringIterator
{
    @Override
    public boolean  hasNext()
    {
        if (this.start >= 0) return true;
        if (this.end >= RawString.lengthOf(this.owner)) return false;

        this.start = this.end + 1;
        this.end = this.owner.indexOf(this.separator, this.start);
        if (this.end < 0) this.end = RawString.lengthOf(this.owner);

        return true;
    }

    @Override
    public RawString next()
    {
        if (this.start < 0)
        {
            if (!hasNext()) throw new NoSuchElementException();
        }
        
        RawString raw = this.owner.substring(this.start, this.end);
        this.start = -1;
        return raw;
    }


    private CharSplitIterator(RawString owner, char separator)
    {
        this.owner = owner;
        this.end   = -1;
        this.start = -1;
        this.separator = separator;
    }


    final RawString owner;

    private int  start;

    private int  end;

    private final char  separator;
}
