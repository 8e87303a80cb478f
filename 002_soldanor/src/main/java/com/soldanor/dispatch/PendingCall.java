package com.soldanor.dispatch;

import com.soldanor.codec.Completable;

/**
 * A call whose result comes later: the callbacks registered on it run when it completes.
 */
public class PendingCall extends Completable<Object> {
    public PendingCall(String name) {
        super(name);
    }
}
