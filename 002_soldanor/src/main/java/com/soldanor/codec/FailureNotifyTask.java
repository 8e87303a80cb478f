package com.soldanor.codec;

/**
 * Queued listener entry of a {@link CompletableResult}. Running it notifies the observer.
 */
class FailureNotifyTask implements Runnable {

  final CompletableResult<?, ?, ?, ?> future;

  final FiveErrorHandler observer;

  FailureNotifyTask(final CompletableResult<?, ?, ?, ?> future, final FiveErrorHandler observer) {
    this.future = future;
    this.observer = observer;
  }

  @Override
  public void run() {
    CompletableResult.fireListener(this.future, this.observer);
  }
}
