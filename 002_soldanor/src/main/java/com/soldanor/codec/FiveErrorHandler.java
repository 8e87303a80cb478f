package com.soldanor.codec;

/**
 * Abstract callback that receives three checked exceptions plus a shared runtime failure and a
 * fatal Error; the dispatcher is fixed at construction and exposed read-only.
 */
public abstract class FiveErrorHandler {

  public FiveErrorHandler(final CompletableResult dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  public abstract void onFailure(final Exception error1, final Exception error2,
      final Exception error3, final RuntimeException sharedFailure, final Error fatalError);

  public final CompletableResult getDispatcher() {
    return this.dispatcher;
  }

  final CompletableResult dispatcher;

}
