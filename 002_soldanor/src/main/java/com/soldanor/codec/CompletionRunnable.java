/*
 * Runnable that, when run, passes its future and task to Completable.dispatchTask, so that call
 * can be queued and executed later.
 */
package com.soldanor.codec;

class CompletionRunnable implements Runnable {

  final Completable future;

  final Runnable task;

  CompletionRunnable(final Completable future, final Runnable task) {
    super();
    this.future = future;
    this.task = task;
  }

  @Override
  public void run() {
    Completable.dispatchTask(future, task);
  }

}
