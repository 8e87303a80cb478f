package com.soldanor.adapters.proxy;

/**
 * A message from the Remote Server, or a value in it, that does not follow the protocol.
 * Reported by its message only, as the stack trace of the parser tells nothing more.
 */
public class ProtocolException extends RemotingException
{
    public ProtocolException(String msg)
    {
        super(true, msg);
    }

    public ProtocolException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
