package com.soldanor.codec;

/**
 * Callback with one checked error slot, a runtime failure and an Error. It keeps its dispatcher.
 */
public abstract class CallbackHolder {

  public CallbackHolder(final ExceptionFuture dispatcher) {
    this.dispatcher = dispatcher;
  }

  public abstract void onFailure(final Exception error, final RuntimeException sharedFailure,
      final Error fatalError);

  public final ExceptionFuture getDispatcher() {
    return this.dispatcher;
  }

  final ExceptionFuture dispatcher;

}
