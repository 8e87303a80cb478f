package com.soldanor.adapters.proxy;

/**
 * Failure of the connection with the Remote Server: I/O errors, timeouts, closed streams.
 */
public class ConnectionException extends RemotingException
{
    public ConnectionException(boolean isMild, String msg)
    {
        super(isMild, msg);
    }

    public ConnectionException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
