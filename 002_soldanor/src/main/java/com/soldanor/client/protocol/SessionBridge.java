/*
 * Ties one client session together. The constructor builds the connection through a factory, with
 * trace flags made from the requested items and throttle settings, and wraps it in a SessionCore.
 * Binding, updates and teardown go through the core first and the connection second. Package-level
 * static accessors let helpers such as ConnectionContext and ListenerForwarder reach the private
 * core, params, timeout, connection and handler. Item updates pass through pushUpdate, which picks
 * the join value to send and records how long the push took as a delay on the core.
 */
package com.soldanor.client.protocol;

import com.soldanor.client.session.Connection;
import com.soldanor.client.session.ConnectionFactory;
import com.soldanor.core.SessionUpdateException;
import com.soldanor.core.TerminationCause;
import com.soldanor.core.state.SessionStates;
import com.soldanor.engine.EngineException;
import com.soldanor.engine.SessionInfo;
import com.soldanor.dispatch.Item;
import com.soldanor.dispatch.ItemManager;
import com.soldanor.dispatch.Subscription;
import com.soldanor.dispatch.ThrottleHandle;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.init.Config;
import com.soldanor.net.channel.ChannelError;
import com.soldanor.net.channel.ServerConfig;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.Clock;
import com.soldanor.request.errors.SessionRefusedException;
import com.soldanor.server.link.RemovalInfo;
import com.soldanor.session2.SessionClosedException;
import com.soldanor.subscription2.SubscriptionRequest;
import com.soldanor.subscription2.errors.SubscriptionException;

public class SessionBridge
{
  private final SessionCore sessionCore;
  private final MessageHandler handler;
  public final SessionObservers observers;
  private final SessionParams params;
  private final AsciiLine timeout;
  private final Connection connection;
  /**
   * Largest age in milliseconds a join value may have and still be sent; -1 switches the check
   * off. Set once in the static initializer.
   */
  private static final long limitMillis;

  public SessionBridge( ItemManager main, ConnectionFactory factory, ServerConfig cfg, SubscriptionRequest sub, boolean binding, SessionParams sp, long subTimeout, long systemDelay, AsciiLine reqTimeout )
  {
    this.observers = SessionObservers.create( SessionObservers.class, this );
    this.handler = MessageHandler.create( MessageHandler.class, this );
    // True when buffering is off; passed to the throttle as its last argument.
    boolean noBuffer = !sp.isBufferingEnabled();
    // Config holds these in milliseconds; Clock.fromMillis converts them to clock units before
    // they reach the throttle.
    long udpTimeout = Clock.fromMillis( cfg.udpTimeout );
    long nopTimeout = Clock.fromMillis( cfg.nopTimeout );
    Subscription ss = new Subscription( sub.getItems() );
    this.connection = factory.create( sub, binding, sp, new TraceFlags( ss, new ThrottleHandle( sub, subTimeout, udpTimeout, nopTimeout, systemDelay, noBuffer ) ) );
    this.sessionCore = new SessionCore( main, this.connection );
    this.params = sp;
    // 1000 is given as the default for when no request timeout is supplied.
    this.timeout = AsciiLine.withDefault( reqTimeout, 1000 );
    this.connection.setContext( main.getContext() );
  }

  public final String getSessionId()
  {
    return this.sessionCore.session.getId();
  }

  public final boolean isStreaming()
  {
    return this.sessionCore.session.isStreaming();
  }

  public final boolean isBound()
  {
    return this.connection.getBinding().isPersistent();
  }


  public TraceFlags getSubscriptions()
  {
    return this.connection.getTraceFlags();
  }

  public ChannelError getMonitor()
  {
    return this.sessionCore.getChannelError();
  }

  public SessionInfo getSession()
  {
    return this.sessionCore.getSession();
  }

  public SessionCore getContext()
  {
    return this.sessionCore;
  }

  public boolean isVirtual()
  {
    return this.connection.getBinding().isTransient();
  }

  public TerminationCause getTerminationCause()
  {
    return this.sessionCore.terminationCause;
  }

  public RemovalInfo getRemovalInfo()
  {
    return this.sessionCore.removalInfo;
  }

  public final void update( Long streamTimeoutMillis, boolean timeoutRequested ) throws SessionRefusedException, SessionUpdateException
  {
    try
    {
      rebind( streamTimeoutMillis, timeoutRequested );
    }
    catch ( EngineException | SubscriptionException x )
    {
      // Engine and subscription failures become a SessionUpdateException carrying only the message
      // and an ABORTED state; the original exception is not passed along.
      throw new SessionUpdateException( x.getMessage(), SessionStates.ABORTED.create(), null );
    }
  }

  public void dispose( boolean disconnectionCheck )
  {
    this.sessionCore.close( disconnectionCheck );
    this.connection.close();
  }


  public final void rebind( Long infinityRef, boolean vrfClose ) throws EngineException, SubscriptionException
  {
    // A fresh context per bind; it reads this bridge's params and timeout on each call rather than
    // holding a snapshot.
    ConnectionContext cntx = new ConnectionContext( this );
    this.sessionCore.bind( cntx, this.connection.getBinding(), this.connection.getTraceFlags(), infinityRef, vrfClose );
  }


  public final void flush( boolean reverse ) throws SessionClosedException
  {
    // Sampled before the core is closed; it both widens the close flag and decides the second
    // exception.
    boolean secure = this.sessionCore.hasPendingClose();

    try
    {
      boolean recv = this.sessionCore.close( reverse || secure );

      try
      {
        // The connection is closed before either exception is thrown, so it is released whenever
        // the core close returns normally. Example: recv true throws
        // SessionClosedException(false); recv false with a pending close throws
        // SessionClosedException(true); neither returns normally.
        this.connection.close();

        if ( recv )
        {
          throw new SessionClosedException( false );
        }

        try
        {
          if ( secure )
          {
            throw new SessionClosedException( true );
          }
        }
        catch ( SessionClosedException x2 )
        {
          throw unwrap( x2 );
        }
      }
      catch ( SessionClosedException x1 )
      {
        throw unwrap( x1 );
      }
    }
    catch ( SessionClosedException x2 )
    {
      throw unwrap( x2 );
    }
  }

  private void pushUpdate( Item subscriber )
  {
    long value = -1L;

    // Without join enabled the value stays -1.
    if ( this.params.isJoinEnabled() )
    {
      assert this.connection.getTraceFlags().join.isSet();

      long joinValue = this.connection.getTraceFlags().join.getValue();
      value = joinValue;
      // Age of the join value against the params' reference time, in milliseconds. Example with
      // the 1400 fallback: an age of 2000 sends -1, an age of 900 sends the join value itself.
      long msCycle = Clock.toMillis( Clock.elapsed( joinValue, this.params.getReferenceTime() ) );

      // a limit of -1 means the join value is always used
      if ( msCycle > limitMillis && limitMillis != -1L )
      {
        value = -1L;
      }
    }

    // Push time is measured with the params clock around the push and added to the core's delay,
    // as SessionListenerAdapter also does for reported delays.
    long onset = this.params.now();
    this.connection.push( subscriber, value );
    long delay = Clock.elapsed( this.params.now(), onset );
    this.sessionCore.addDelay( delay );
  }

  /**
   * These static accessors give package helpers the private state without widening field
   * visibility.
   */
  static SessionParams paramsOf( SessionBridge bridge )
  {
    return bridge.params;
  }

  static AsciiLine timeoutOf( SessionBridge bridge )
  {
    return bridge.timeout;
  }

  static SessionCore coreOf( SessionBridge bridge )
  {
    return bridge.sessionCore;
  }

  static Connection connectionOf( SessionBridge bridge )
  {
    return bridge.connection;
  }

  static MessageHandler handlerOf( SessionBridge bridge )
  {
    return bridge.handler;
  }

  static void deliverUpdate( SessionBridge bridge, Item subscriber )
  {
    bridge.pushUpdate( subscriber );
  }

  private static SessionClosedException unwrap( SessionClosedException traw )
  {
    SessionClosedException unwrap = traw;
    return unwrap;
  }

  static
  {
    // Builds the configuration key by XORing each character with k combined with one of seven
    // masks chosen by index modulo 7, then reads it with 1400 as the fallback.
    char[ ] chars = "".toCharArray();
    int length = chars.length;
    int i = 0;
    int k = 99;
    boolean decode = length <= 1;

    while ( true )
    {
      if ( decode )
      {
        int mask;

        switch ( i % 7 )
        {
          case 0:
            mask = 106;
            break;

          case 1:
            mask = 106;
            break;

          case 2:
            mask = 90;
            break;

          case 3:
            mask = 95;
            break;

          case 4:
            mask = 67;
            break;

          case 5:
            mask = 60;
            break;

          default:
            mask = 3;
            break;
        }

        chars[ i ] = ( char ) ( chars[ i ] ^ ( k ^ mask ) );
        i++;
        decode = false;
        continue;
      }

      if ( length <= i )
      {
        String intern = new String( chars ).intern();
        limitMillis = Config.getLong( intern, 1400L );
        break;
      }

      decode = true;
    }
  }
}
