package com.soldanor.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the listenable futures. A future holds one outcome: a result value, a runtime failure or
 * an Error, plus the checked failures its subclasses add. Setting an outcome clears the previous
 * one; then the queued listeners are run once, outside the lock, and removed. A listener added
 * after that runs at once with the outcome held.
 *
 * <p>State changes happen under the lock of the listener list ({@link #listenersOf}).
 */
public class Completable<RET> {

  private final String name;

  private final List<Runnable> listeners = new ArrayList<>();

  private RET result = null;
  private boolean hasValue = false;
  private RuntimeException runtimeError = null;
  private Error error = null;

  private boolean completed = false;
  private boolean cancelled = false;
  private boolean notifying = false;

  public Completable(final String name) {
    this.name = name;
  }

  // ------------------------------------------
  // Outcome, extended by the subclasses with their checked failures

  void clear() {
    this.result = null;
    this.hasValue = false;
    this.runtimeError = null;
    this.error = null;
  }

  boolean hasOutcome() {
    return this.hasValue || this.runtimeError != null || this.error != null;
  }

  /** The same as {@link #clear()}, under the name DualExceptionFuture and ExceptionFuture use. */
  void clearResult() {
    clear();
  }

  /** The same as {@link #hasOutcome()}, under the name DualExceptionFuture and ExceptionFuture use. */
  boolean hasResult() {
    return hasOutcome();
  }

  public void setResult(final RET value) {
    synchronized (this.listeners) {
      assert !this.cancelled;
      clearResult();
      this.result = value;
      this.hasValue = true;
    }
    fireListeners(this);
  }

  public void setRuntimeError(final RuntimeException failure) {
    synchronized (this.listeners) {
      assert !this.cancelled;
      clearResult();
      this.runtimeError = failure;
    }
    fireListeners(this);
  }

  public void setError(final Error failure) {
    synchronized (this.listeners) {
      assert !this.cancelled;
      clearResult();
      this.error = failure;
    }
    fireListeners(this);
  }

  /**
   * Drops the queued listeners; no listener is notified from now on.
   */
  public void cancel() {
    synchronized (this.listeners) {
      this.cancelled = true;
      this.listeners.clear();
    }
  }

  /**
   * Adds a callback that gets the result value, if the future completes with one.
   */
  public void addCallback(final ResultCallback callback) {
    synchronized (this.listeners) {
      if (this.completed) {
        notifyCallback(this, callback);
        return;
      }
      this.listeners.add(new NotifyTask(this, callback));
    }
  }

  @Override
  public String toString() {
    return this.name;
  }

  // ------------------------------------------
  // Helpers for the subclasses and their tasks

  static List<Runnable> listenersOf(final Completable<?> future) {
    return future.listeners;
  }

  static boolean holdsLock(final Completable<?> future) {
    return Thread.holdsLock(future.listeners);
  }

  static boolean isCancelled(final Completable<?> future) {
    return future.cancelled;
  }

  static boolean isCompleted(final Completable<?> future) {
    return future.completed;
  }

  /** True while a handler is being notified, so that a handler that re-enters is not called again. */
  static boolean isMuted(final Completable<?> future) {
    return future.notifying;
  }

  static boolean isNotifying(final Completable<?> future) {
    return future.notifying;
  }

  static void setNotifying(final Completable<?> future, final boolean value) {
    future.notifying = value;
  }

  /** The runtime failure held, or null. */
  static RuntimeException resultOf(final Completable<?> future) {
    return future.runtimeError;
  }

  static Error errorOf(final Completable<?> future) {
    return future.error;
  }

  /**
   * Marks the future completed and runs the queued listeners, outside the lock. Every listener
   * runs even if one throws; the first failure is thrown afterwards.
   */
  static void fireListeners(final Completable<?> future) {
    final Runnable[] tasks;
    synchronized (future.listeners) {
      if (future.cancelled || !future.hasResult()) {
        return;
      }
      future.completed = true;
      tasks = future.listeners.toArray(new Runnable[0]);
      future.listeners.clear();
    }
    RuntimeException failure = null;
    for (final Runnable task : tasks) {
      try {
        dispatchTask(future, task);
      } catch (RuntimeException ex) {
        if (failure == null) {
          failure = ex;
        }
      }
    }
    if (failure != null) {
      throw failure;
    }
  }

  static void dispatchTask(final Completable<?> future, final Runnable task) {
    if (!future.cancelled) {
      task.run();
    }
  }

  static void notifyCallback(final Completable<?> future, final ResultCallback callback) {
    if (future.cancelled || !future.hasValue) {
      return;
    }
    callback.onResult(future.result);
  }

  // The names DualExceptionFuture and ExceptionFuture use for the same helpers

  static boolean isLocked(final Completable<?> future) {
    return holdsLock(future);
  }

  static boolean isDelivered(final Completable<?> future) {
    return isCancelled(future);
  }

  static boolean isComplete(final Completable<?> future) {
    return isCompleted(future);
  }

  static boolean isDelivering(final Completable<?> future) {
    return isMuted(future);
  }

  static boolean hasDeliveryFlag(final Completable<?> future) {
    return isNotifying(future);
  }

  static void setDelivering(final Completable<?> future, final boolean value) {
    setNotifying(future, value);
  }

  static RuntimeException runtimeErrorOf(final Completable<?> future) {
    return resultOf(future);
  }

  static void notifyListeners(final Completable<?> future) {
    fireListeners(future);
  }
}
