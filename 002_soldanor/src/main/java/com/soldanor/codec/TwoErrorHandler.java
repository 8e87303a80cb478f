/*
 * Abstract callback that receives only a shared runtime failure and a fatal Error; the
 * ListenableResult dispatcher is fixed at construction.
 */
package com.soldanor.codec;

public abstract class TwoErrorHandler {

  public TwoErrorHandler(final ListenableResult dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  public abstract void onError(final RuntimeException sharedFailure,
      final Error fatalError);

  public final ListenableResult getDispatcher() {
    return this.dispatcher;
  }

  final ListenableResult dispatcher;

}
