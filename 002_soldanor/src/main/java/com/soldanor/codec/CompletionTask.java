/*
 * Runnable that, when run, hands its stored DualExceptionFuture and ErrorHandler to
 * DualExceptionFuture.deliverTo, so the delivery can be queued and run later.
 */
package com.soldanor.codec;

class CompletionTask
implements Runnable
{
    final ErrorHandler  handler;

    final DualExceptionFuture  future;


    CompletionTask(DualExceptionFuture future,
                   ErrorHandler handler)
    {
        this.future = future;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        DualExceptionFuture.deliverTo(this.future, this.handler);
    }
}
