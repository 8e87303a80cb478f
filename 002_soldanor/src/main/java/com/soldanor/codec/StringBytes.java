/*
 * Holds a String and its FieldSpec, and produces bytes lazily from the text with
 * PercentEscaper.encodeString, caching them in cachedBytes. Equality against another StringBytes
 * compares text; against any other ByteCodec it compares encoded bytes. Raw and cached byte access
 * assert false and return empty arrays, so callers use getBytes or asText.
 */
package com.soldanor.codec;

import java.util.Arrays;

public class StringBytes
extends ByteCodec
{
    public StringBytes(String s, FieldSpec type)
    {
        this.text = s;
        this.type = type;
    }


    public FieldSpec  getType()
    {
        return this.type;
    }

    public String  getName()
    {
        return this.type.getKey();
    }


    
    public @Override boolean equals(Object obj)
    {
        if (obj == this) return true;

        if (obj == null) return false;

        if (!(obj instanceof ByteCodec)) return false;

        ByteCodec other = (ByteCodec) obj;
        // Comparing with a non-StringBytes codec forces this instance to encode and cache its
        // bytes.
        if (other instanceof StringBytes)
        {
            return asText().equals(other.asText());
        }

        return Arrays.equals(getBytes(), other.getBytes());
    }

    public @Override int hashCode()
    {
         return this.text.hashCode();
    }

    public @Override byte[] getRawBytes()
    {
        assert false;

        return new byte[0];
    }

    public @Override byte[] getBytes()
    {
        // Locking on this makes concurrent first callers share one encoding and get the same
        // array.
        synchronized(this)
        {
            if (this.cachedBytes == null)
            {
                this.cachedBytes = PercentEscaper.encodeString(this.text, false);
            }

            return this.cachedBytes;
        }
    }

    public final @Override boolean isDirty()
    {
        // Empty text counts as dirty.
        return this.text.length() == 0;
    }

    public @Override byte[] getCached()
    {
        assert false;

        return new byte[0];
    }

    public @Override String asText()
    {
        return this.text;
    }


    private final String     text;
    private final FieldSpec  type;
}
