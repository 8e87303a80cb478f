/*
 * Base for session connections that act as their own binding state: getBinding returns the
 * instance itself, persistence comes from the constructor flag, and isTransient is always false
 * here. Subclasses supply the deadline and delay calculations. A disposable callback and a delay
 * listener are stored through final setters and read back by the package-level static accessors. A
 * handler table is shared by every session through static fields.
 */
package com.soldanor.client.protocol;

import com.soldanor.client.session.Connection;
import com.soldanor.client.session.DelayListener;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.engine.transport.BindingState;
import com.soldanor.init.Platform;
import com.soldanor.net.channel.Disposable;
import com.soldanor.subscription2.SubscriptionRequest;

public abstract class AbstractSession
         implements Connection, BindingState
{
  private Disposable callback;
  private DelayListener listener;
  protected SessionParams params;
  protected final TraceFlags streamState;
  protected final boolean persistent;
  /**
   * Shared by all instances and replaced as a whole by setHandlers, so every caller sees whichever
   * array was set last.
   */
  private static Platform[ ] handlerTable;

  protected AbstractSession( SubscriptionRequest sub, SessionParams sp, boolean binding, TraceFlags context )
  {
    this.params = sp;
    this.persistent = binding;
    this.streamState = context;
  }

  @Override
  public BindingState getBinding()
  {
    return this;
  }

  @Override
  public boolean isPersistent()
  {
    return this.persistent;
  }

  @Override
  public boolean isTransient()
  {
    return false;
  }

  @Override
  public void close()
  {
    // Only the params reference is dropped; trace flags, listener and callback stay set.
    this.params = null;
  }

  @Override
  public TraceFlags getTraceFlags()
  {
    return this.streamState;
  }

  protected abstract long computeDeadline( long value );

  protected abstract long computeDelay( long value );

  @Override
  public final void setDisposable( Disposable cb )
  {
    this.callback = cb;
  }

  @Override
  public final void setDelayListener( DelayListener tgt )
  {
    this.listener = tgt;
  }

  static DelayListener listenerOf( AbstractSession session )
  {
    return session.listener;
  }

  static Disposable callbackOf( AbstractSession session )
  {
    return session.callback;
  }

  public static void setHandlers( Platform[] tgt )
  {
    handlerTable = tgt;
  }

  public static Platform[] getHandlers()
  {
    return handlerTable;
  }

  static 
  {
    // Gives the table five empty slots at class load unless an array is already present.
    if ( getHandlers() == null ) setHandlers(new Platform[5]);
  }
}
