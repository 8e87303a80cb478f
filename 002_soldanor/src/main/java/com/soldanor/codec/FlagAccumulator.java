/*
 * ORs the version bits of added FieldSpecs into one int and wraps the result in a FlagSet on
 * build; adding a spec twice changes nothing.
 */
package com.soldanor.codec;

public class FlagAccumulator
{
    public void add(FieldSpec field_spec)
    {
        this.flags |= field_spec.getVersion();
    }

    public FlagSet build()
    {
        return new FlagSet(this.flags, null);
    }


    private int  flags = 0;
}
