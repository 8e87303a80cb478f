/*
 * Callbacks for a named stream: Request updates, errors, a flag and an activity check.
 */
package com.soldanor.diff;

public interface StreamListener
{
    public boolean isActive();
    public String getName();
    public void onUpdate(Request data);
    public void setFlag(boolean flag);
    public void onError(Throwable t);
}
