package com.soldanor.adapters.proxy;

/**
 * A local failure while composing a message for the Remote Server.
 */
public class ElaborationException extends RemotingException
{
    public ElaborationException(boolean isMild, String msg)
    {
        super(isMild, msg);
    }

    public ElaborationException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
