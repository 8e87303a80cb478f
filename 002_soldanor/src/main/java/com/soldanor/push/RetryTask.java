/*
 * A queued task that, when run, detaches itself and retries the handler only if canRetry(true)
 * allows it; a StateException from canRetry, detach or retry is swallowed, so the task ends
 * without effect.
 */
package com.soldanor.push;

import com.soldanor.engine.metadata.StateException;
import com.soldanor.reflect.QueuedTask;
import com.soldanor.reflect.TaskQueue;

class RetryTask extends QueuedTask {
  final SessionHandler handler;
  final SessionManager owner;


  @Override
  public void execute() {
    try {
      if(handler.canRetry(true)) {
        detach();
        handler.retry();
      }
    } catch (StateException e) {
      ;
    }

  }

  RetryTask(SessionManager owner, TaskQueue queue, String label, SessionHandler handler) {
    super(queue, label);
    this.owner = owner;
    this.handler = handler;
  }
}
