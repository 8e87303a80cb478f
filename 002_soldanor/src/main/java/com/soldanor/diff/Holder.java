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

    /**
     * The handle of an item for a data adapter's subscription: its events reach the session.
     */
    public static Holder of(String name, Session session)
    {
	Holder holder = new Holder(name);
	holder.value = session;
	return holder;
    }

    Session get()
    {
	return value;
    }
}
