package com.soldanor.codec;

/**
 * Queued listener entry of a {@link ListenableResult}. Running it notifies the handler.
 */
class ErrorNotifyTask implements Runnable {

  final ListenableResult<?> future;

  final TwoErrorHandler handler;

  ErrorNotifyTask(final ListenableResult<?> future, final TwoErrorHandler handler) {
    this.future = future;
    this.handler = handler;
  }

  @Override
  public void run() {
    ListenableResult.dispatch(this.future, this.handler);
  }
}
