/*
 * Wakes a thread blocked on a shared lock whenever a request finishes. Each of the seven outcome
 * callbacks (response, three fault kinds, failure, exception, abort) wakes one waiter and ignores
 * the values passed in.
 */
package com.soldanor.mpn.task;

import com.soldanor.request.ControlFault;
import com.soldanor.request.Request;
import com.soldanor.request.RequestFault;
import com.soldanor.request.RequestListener;
import com.soldanor.request.Response;
import com.soldanor.request.ServerFault;

class WaitNotifier implements RequestListener {
    final Session session;
    final Object lock;
    WaitNotifier(Session session, Object lock) {
        this.session = session;
        this.lock = lock;
    }
    
    @Override
    public void onResponse(Request source, Response value) {
        // notify must run while this thread holds the lock's monitor, or it throws
        // IllegalMonitorStateException. It wakes only one waiting thread, and a notify that comes
        // before any thread is waiting is lost.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onControlFault(Request source, ControlFault value) {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onRequestFault(Request source, RequestFault value) {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onServerFault(Request source, ServerFault value) {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onFailure(Request source, String value) {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onException(Request source, Throwable error) {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onAbort(Request source) {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
