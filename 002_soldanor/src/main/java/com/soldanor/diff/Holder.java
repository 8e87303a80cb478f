package com.soldanor.diff;

/**
 * The constructor is private, so instances come only from this class.
 */
public final class Holder
{
    private volatile Session value;
    public final String name;

    private Holder(String name)
    {
	this.name = name;
    }
}
