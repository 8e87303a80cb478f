package com.soldanor.codec;

/**
 * Abstract callback that receives four checked exceptions plus a shared runtime failure and a
 * fatal Error; the ByteDecoder dispatcher is fixed at construction and exposed read-only.
 */
public abstract class SixErrorHandler {

  public SixErrorHandler(final ByteDecoder dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  public abstract void onFailure(final Exception error1, final Exception error2,
      final Exception error3, final Exception error4,
      final RuntimeException sharedFailure, final Error fatalError);

  public final ByteDecoder getDispatcher() {
    return this.dispatcher;
  }

  final ByteDecoder dispatcher;

}
