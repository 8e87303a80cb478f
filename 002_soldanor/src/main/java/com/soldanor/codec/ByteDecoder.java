/*
 * Adds four typed failure slots to Completable. Each failWith call clears the earlier result under
 * the listeners' lock and then stores its error, so only the latest outcome is kept. Listeners are
 * notified after the lock is released. A SixErrorHandler receives the four slots, with unset ones
 * null, plus Completable's runtime error and Error.
 */
package com.soldanor.codec;

/**
 * Future that can fail with any of four checked exception types. Handlers
 * ({@link SixErrorHandler}) also get the runtime failure and Error held by Completable.
 */
public class ByteDecoder<RET, E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
    extends Completable<RET> {

  private E1 firstError = null;
  private E2 secondError = null;
  private E3 thirdError = null;
  private E4 fourthError = null;

  public ByteDecoder(final String description) {
    super(description);
  }

  @Override
  void clearResult() {
    super.clearResult();
    this.firstError = null;
    this.secondError = null;
    this.thirdError = null;
    this.fourthError = null;
  }

  @Override
  boolean hasResult() {
    // A stored typed error counts as a result, alongside whatever result the base class holds.
    return this.firstError != null || this.secondError != null || this.thirdError != null
        || this.fourthError != null || super.hasResult();
  }

  public void failWithFirst(final E1 error) {
    synchronized (listenersOf(this)) {
      assert !isDelivered(this);
      clearResult();
      this.firstError = error;
    }
    notifyListeners(this);
  }

  public void failWithSecond(final E2 error) {
    synchronized (listenersOf(this)) {
      assert !isDelivered(this);
      clearResult();
      this.secondError = error;
    }
    notifyListeners(this);
  }

  public void failWithThird(final E3 error) {
    synchronized (listenersOf(this)) {
      assert !isDelivered(this);
      clearResult();
      this.thirdError = error;
    }
    notifyListeners(this);
  }

  public void failWithFourth(final E4 error) {
    synchronized (listenersOf(this)) {
      assert !isDelivered(this);
      clearResult();
      this.fourthError = error;
    }
    notifyListeners(this);
  }

  private void deliver(final SixErrorHandler handler) {
    // Returns at once if the outcome has already been delivered or a delivery is in progress, so a
    // re-entrant call from the handler does not deliver again.
    if (isDelivered(this) || isDelivering(this)) {
      return;
    }
    try {
      setDelivering(this, true);
      handler.onFailure(this.firstError, this.secondError, this.thirdError, this.fourthError,
          runtimeErrorOf(this), errorOf(this));
    } finally {
      setDelivering(this, false);
    }
  }

  public void addListener(final SixErrorHandler handler) {
    synchronized (listenersOf(this)) {
      // If the decoder is already complete, the handler is called at once, still under the lock.
      // Otherwise it is queued, wrapped in a ReleaseTask.
      if (isComplete(this)) {
        deliver(handler);
        return;
      }
      listenersOf(this).add(new ReleaseTask(this, handler));
    }
  }

  static void deliverTo(final ByteDecoder<?, ?, ?, ?, ?> decoder, final SixErrorHandler handler) {
    decoder.deliver(handler);
  }
}
