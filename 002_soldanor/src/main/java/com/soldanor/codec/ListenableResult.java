/*
 * Extends Completable with a TwoErrorHandler callback that receives the base result and error.
 * addCallback either notifies at once when the future is already completed or queues an
 * ErrorNotifyTask, and dispatch lets that task reach the private notify path.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;

public class ListenableResult<RET>
extends Completable<RET>
{
    public ListenableResult(String name)
    {
        super(name);
    }


    /**
     * Skips cancelled or muted futures. The notifying flag is set around the callback and cleared
     * in finally, even if the handler throws.
     */
    private void  notifyResult(TwoErrorHandler handler)
    {
        if (isCancelled(this)) return;

        if (isMuted(this)) return;

        try
        {
            assert !isNotifying(this);
            setNotifying(this, true);

            handler.onError
            (
                resultOf(this),
                errorOf(this)
            );
        }
        finally
        {
            setNotifying(this, false);
        }
    }

    static
    void dispatch(ListenableResult<?> future,
                  TwoErrorHandler handler)
    {
        future.notifyResult(handler);
    }

    public void addCallback(TwoErrorHandler handler)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        synchronized (listenersOf(this))
        {
            assert holdsLock(this);
            try
            {
                // An already completed future has no queued listeners, so the handler runs
                // immediately on this thread while the lock is held.
                if (isCompleted(this))
                {
                    assert listenersOf(this).isEmpty();
                    notifyResult(handler);
                    if (hooks != null) return;
                }

                listenersOf(this).add(new ErrorNotifyTask(this, handler));
            }
            finally
            {
                assert holdsLock(this);
            }
        }
    }
}
