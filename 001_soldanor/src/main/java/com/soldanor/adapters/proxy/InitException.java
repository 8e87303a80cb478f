package com.soldanor.adapters.proxy;

/**
 * Refusal of a Remote Server during the initialization phase (version, credentials).
 * The public reason is the short text that may be told to the Remote Server on close.
 */
public class InitException extends RemotingException
{
    private final String publicReason;

    public InitException(String publicReason, String msg)
    {
        super(true, msg);
        this.publicReason = publicReason;
    }

    public String getPublicReason()
    {
        return publicReason;
    }
}
