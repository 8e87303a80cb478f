/*
 * Runnable that pairs a Completable with a ResultCallback and, when run, passes both to
 * Completable.notifyCallback.
 */
package com.soldanor.codec;

class NotifyTask
implements Runnable
{
    final ResultCallback  callback;

    final Completable  future;


    NotifyTask(Completable future,
               ResultCallback callback)
    {
        this.future = future;
        this.callback = callback;
    }


    @Override
    public void run()
    {
        Completable.notifyCallback(this.future, this.callback);
    }
}
