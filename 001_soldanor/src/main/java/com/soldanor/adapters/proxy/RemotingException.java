package com.soldanor.adapters.proxy;

import org.slf4j.Logger;

/**
 * Errors when interacting with the Remote Server.
 * Mild errors are reported by their message only, without the stack trace.
 */
public abstract class RemotingException extends Exception
{
    /**
     * Set once at construction; mild errors are reported by message only.
     */
    private final boolean isMild;

    /**
     * Returns a string concatenating the message for this exception
     * and the message (if any) of the possible inner exception.<BR>
     * This should be used if the message returned by standard getMessage() is wrapped
     * inside another exception or passed over the network. 
     */
    public String getFullMessage()
    {
        // Adds only the direct cause's message, not those of deeper causes.
        if (getCause() != null)
            return getMessage() + ": " + getCause().getMessage();
        else
            return getMessage();
    }


    protected RemotingException(boolean isMild, String msg)
    {
        super(msg);

        this.isMild = isMild;
    }

    /**
     * Takes its mildness from a wrapped RemotingException; any other cause makes it not mild.
     */
    protected RemotingException(String msg, Throwable t)
    {
        super(msg, t);

        if (t instanceof RemotingException)
            this.isMild = ((RemotingException)t).isMild;
        else
            this.isMild = false;
    }


    /**
     * A mild error becomes a message prefixed "[MILD]" with no cause attached, so its stack trace
     * is dropped.
     */
    public RuntimeException getRuntimeException()
    {
        if (isMild)
            return new RuntimeException("[MILD]" + getFullMessage());
        else
            return new RuntimeException(this);
    }

    public void logError(Logger logger, String msg)
    {
        if (isMild)
            logger.error(msg + ": " + getFullMessage());
        else
            logger.error(msg, this);
    }
}
