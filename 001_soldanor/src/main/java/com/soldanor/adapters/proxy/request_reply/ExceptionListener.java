/*
 * Base for handlers that get a remoting failure together with its Quittable source and a reason;
 * subclasses can use checkLate to act only once.
 */
package com.soldanor.adapters.proxy.request_reply;

import com.soldanor.adapters.proxy.RemotingException;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ExceptionListener {

    private final AtomicBoolean closed = new AtomicBoolean(false);
    
    private volatile boolean global = false;
    
    public abstract void onException(Quittable closable, String closeReason, RemotingException exceptionToPublish);
    
    public void setGlobal() {
        global = true;
    }
    
    public boolean isGlobal() {
        return global;
    }
    
    /**
     * The first call flips the closed flag and returns false; every later call returns true, so
     * just one caller proceeds.
     */
    protected boolean checkLate() {
        return !closed.compareAndSet(false, true);
    }
}
