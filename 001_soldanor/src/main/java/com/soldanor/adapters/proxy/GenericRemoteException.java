package com.soldanor.adapters.proxy;

/**
 * An exception raised on the Remote Server side and reported in a reply without a specific
 * subtype. Reported by its message only, as no local stack trace belongs to it.
 */
public class GenericRemoteException extends RemotingException
{
    public GenericRemoteException(String msg)
    {
        super(true, msg);
    }
}
