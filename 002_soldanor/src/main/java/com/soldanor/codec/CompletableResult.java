/*
 * Extends Completable with three typed error slots alongside the base result and error. Each
 * setter resets the state with clear while holding the listener-list lock, stores one error, and
 * then fires listeners after the lock is released. addListener either notifies at once when the
 * future is already completed or queues a FailureNotifyTask, and fireListener lets those tasks
 * reach the private notify path. Observers receive all three errors plus the base result and
 * error, and most of those are null.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;

public class CompletableResult<RET, E1 extends Exception, E2 extends Exception, E3 extends Exception>
extends Completable<RET>
{
    public CompletableResult(String name)
    {
        super(name);
    }


    @Override void clear()
    {
        super.clear();

        this.firstError = null;
        this.secondError = null;
        this.thirdError = null;
    }

    /**
     * Counts as having an outcome as soon as any error slot is set, even if the base class holds
     * nothing.
     */
    @Override boolean hasOutcome()
    {
        return this.firstError != null
            || this.secondError != null
            || this.thirdError != null
            || super.hasOutcome();
    }


    public void  setFirstError(E1 error)
    {
        synchronized (listenersOf(this))
        {
            assert holdsLock(this);
            try
            {
                assert !isCancelled(this);

                // Clearing first leaves the new error as the only outcome, wiping the other slots
                // and whatever Completable.clear resets.
                clear();
        
                this.firstError = error;
            }
            finally
            {
                assert holdsLock(this);
            }
        }
        // Listeners run after the synchronized block, so callbacks do not execute while holding
        // the listener-list lock.
        fireListeners(this);
    }

    public void  setSecondError(E2 error)
    {
        synchronized (listenersOf(this))
        {
            assert holdsLock(this);
            try
            {
                assert !isCancelled(this);

                clear();
        
                this.secondError = error;
            }
            finally
            {
                assert holdsLock(this);
            }
        }
        fireListeners(this);
    }

    public void  setThirdError(E3 error)
    {
        synchronized (listenersOf(this))
        {
            assert holdsLock(this);
            try
            {
                assert !isCancelled(this);

                clear();
        
                this.thirdError = error;
            }
            finally
            {
                assert holdsLock(this);
            }
        }
        fireListeners(this);
    }


    /**
     * Skips cancelled or muted futures. The notifying flag brackets the callback so the assert
     * catches a nested notification, and the finally block resets the flag even if the observer
     * throws.
     */
    private void  notifyListener(FiveErrorHandler observer)
    {
        if (isCancelled(this)) return;

        if (isMuted(this)) return;

        try
        {
            assert !isNotifying(this);
            setNotifying(this, true);

            observer.onFailure
            (
                this.firstError,
                this.secondError,
                this.thirdError,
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
    void  fireListener(CompletableResult<?, ?, ?, ?> future, FiveErrorHandler observer)
    {
        future.notifyListener(observer);
    }

    public void  addListener(FiveErrorHandler observer)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        synchronized (listenersOf(this))
        {
            assert holdsLock(this);
            try
            {
                // An already completed future has no queued listeners, so the observer is called
                // immediately on this thread, still under the lock.
                if (isCompleted(this))
                {
                    assert listenersOf(this).isEmpty();
                    notifyListener(observer);
                    if (hooks != null) return;
                }

                // Pending futures keep the observer as a task to be run when an outcome is fired.
                listenersOf(this).add(new FailureNotifyTask(this, observer));
            }
            finally
            {
                assert holdsLock(this);
            }
        }
    }


    private E1  firstError = null;
    private E2  secondError = null;
    private E3  thirdError = null;
}
