package com.soldanor.adapters.proxy;

/**
 * Wrong or missing configuration of a Proxy Adapter.
 */
public class ConfigException extends Exception
{
    public ConfigException(String msg)
    {
        super(msg);
    }

    public ConfigException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
