/*
 * Runnable queued by ExceptionFuture.addListener; running it calls deliverTo, which hands the
 * future's failure slots to the callback unless delivery is finished or running.
 */
package com.soldanor.codec;

class ExceptionFutureTask implements Runnable {

  final ExceptionFuture future;

  final CallbackHolder callback;

  ExceptionFutureTask(final ExceptionFuture future, final CallbackHolder callback) {
    super();
    this.future = future;
    this.callback = callback;
  }

  @Override
  public void run() {
    ExceptionFuture.deliverTo(this.future, this.callback);
  }

}
