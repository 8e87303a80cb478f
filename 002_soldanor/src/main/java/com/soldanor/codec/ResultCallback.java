/*
 * Base for callbacks bound to one Completable when constructed; subclasses implement onResult to
 * receive the result object.
 */
package com.soldanor.codec;

public abstract
class ResultCallback
{
    public ResultCallback(Completable future)
    {
        this.future = future;
    }


    public final Completable  getFuture()
    {
        return this.future;
    }


    public abstract void  onResult(Object result);


    final Completable  future;
}
