/*
 * A Completable whose failure can carry one checked exception type besides the inherited runtime
 * error and Error. fail clears any earlier result under the listener-list monitor, stores the
 * error, and notifies listeners after leaving the monitor. addListener delivers at once to a
 * complete future and otherwise queues an ExceptionFutureTask, which later calls deliverTo.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;

public class ExceptionFuture<RET, E1 extends Exception>
    extends Completable<RET> {

  private E1 error = null;

  public ExceptionFuture(final String description) {
    super(description);
  }

  @Override
  void clearResult() {
    super.clearResult();
    this.error = null;
  }

  @Override
  boolean hasResult() {
    if (this.error != null || super.hasResult()) {
      return true;
    }
    return false;
  }

  /**
   * Calling fail on a future that has already been delivered trips the assertion when assertions
   * are enabled.
   */
  public void fail(final E1 error) {
    synchronized (listenersOf(this)) {
      if (assertionsDisabled) {
        ;
      } else if (!isLocked(this)) {
        throw new AssertionError();
      }
      try {
        if (assertionsDisabled) {
          ;
        } else if (isDelivered(this)) {
          throw new AssertionError();
        }
        // Step 01: clear the result state
        clearResult();
        // Step 02: store the new error
        this.error = error;
      } finally {
        if (assertionsDisabled) {
          ;
        } else if (!isLocked(this)) {
          throw new AssertionError();
        }
      }
    }
    // Step 03: notify the listeners
    notifyListeners(this);
  }

  private void deliver(final CallbackHolder t) {
    // Returns early when already delivered or during an ongoing delivery, so a handler that
    // re-enters does not receive the failure twice.
    if (isDelivered(this)) {
      return;
    }
    if (isDelivering(this)) {
      return;
    }
    try {
      if (assertionsDisabled) {
        ;
      } else if (hasDeliveryFlag(this)) {
        throw new AssertionError();
      }
      setDelivering(this, true);

      t.onFailure(this.error, runtimeErrorOf(this), errorOf(this));
    } finally {
      // Cleared in finally, so an exception thrown by the callback still leaves the future able to
      // deliver again.
      setDelivering(this, false);
    }
  }

  public void addListener(final CallbackHolder t) {
    final Platform[] hooks = ByteCodec.getInitHooks();
    synchronized (listenersOf(this)) {
      if (assertionsDisabled) {
        ;
      } else if (!isLocked(this)) {
        throw new AssertionError();
      }
      try {
        // When complete, the listener list must already be empty and the callback runs immediately
        // while the monitor is held.
        if (isComplete(this)) {
          if (assertionsDisabled) {
            ;
          } else if (!listenersOf(this).isEmpty()) {
            throw new AssertionError();
          }
          deliver(t);
          if (hooks != null)
            return;
        }
        listenersOf(this).add(new ExceptionFutureTask(this, t));
      } finally {
        if (assertionsDisabled) {
          ;
        } else if (!isLocked(this)) {
          throw new AssertionError();
        }
      }
    }
  }

  static void deliverTo(final ExceptionFuture future, final CallbackHolder t) {
    future.deliver(t);
  }

  /**
   * Uses Completable's assertion status, not this class's.
   */
  static final boolean assertionsDisabled = !Completable.class.desiredAssertionStatus();

}
