/*
 * A Completable whose failure can be either of two checked exception types, kept in separate
 * fields next to the inherited runtime error and Error. failWithFirst and failWithSecond clear any
 * earlier result under the listener-list monitor, store the new error, and notify listeners after
 * the monitor is released. addListener delivers at once to a complete future, otherwise it queues
 * a CompletionTask. deliver passes all four failure slots to the handler and uses the delivering
 * flag to block re-entry.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;

public class DualExceptionFuture<RET, E1 extends Exception, E2 extends Exception>
    extends Completable<RET> {

  private E1 firstError = null;

  private E2 secondError = null;

  public DualExceptionFuture(final String description) {
    super(description);
  }

  @Override
  void clearResult() {
    super.clearResult();
    this.firstError = null;
    this.secondError = null;
  }

  @Override
  boolean hasResult() {
    // Either stored error counts as a result, in addition to whatever the parent reports.
    if (this.firstError != null || this.secondError != null || super.hasResult()) {
      return true;
    }
    return false;
  }

  public void failWithFirst(final E1 error) {
    synchronized (listenersOf(this)) {
      if (assertionsDisabled) {
        ;
      } else if (!isLocked(this)) {
        throw new AssertionError();
      }
      // The lock state is asserted on entry and again in finally, so it is still verified if
      // clearResult throws.
      try {
        if (assertionsDisabled) {
          ;
        } else if (isDelivered(this)) {
          throw new AssertionError();
        }
        // The override resets both error fields and the parent result, so only the new error
        // remains.
        clearResult();
        this.firstError = error;
      } finally {
        if (assertionsDisabled) {
          ;
        } else if (!isLocked(this)) {
          throw new AssertionError();
        }
      }
    }
    // Listeners are notified only after the synchronized block has ended.
    notifyListeners(this);
  }

  public void failWithSecond(final E2 error) {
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
        clearResult();
        this.secondError = error;
      } finally {
        if (assertionsDisabled) {
          ;
        } else if (!isLocked(this)) {
          throw new AssertionError();
        }
      }
    }
    notifyListeners(this);
  }

  private void deliver(final ErrorHandler t) {
    // Returns at once when already delivered or while a delivery is running, so a nested call from
    // inside onFailure does nothing.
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

      t.onFailure(this.firstError, this.secondError, runtimeErrorOf(this), errorOf(this));
    } finally {
      // The flag is reset in finally so a throwing handler does not leave the future marked as
      // delivering.
      setDelivering(this, false);
    }
  }

  public void addListener(final ErrorHandler t) {
    final Platform[] hooks = ByteCodec.getInitHooks();
    synchronized (listenersOf(this)) {
      if (assertionsDisabled) {
        ;
      } else if (!isLocked(this)) {
        throw new AssertionError();
      }
      try {
        // A complete future must have an empty listener list; the handler is then called directly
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
        listenersOf(this).add(new CompletionTask(this, t));
      } finally {
        if (assertionsDisabled) {
          ;
        } else if (!isLocked(this)) {
          throw new AssertionError();
        }
      }
    }
  }

  static void deliverTo(final DualExceptionFuture future, final ErrorHandler t) {
    future.deliver(t);
  }

  /**
   * Reads the assertion status of Completable, so these checks follow that class's setting.
   */
  static final boolean assertionsDisabled = !Completable.class.desiredAssertionStatus();

}
