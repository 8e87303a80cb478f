/*
 * Contract for a client session: start and state checks, subscription, event delivery, timeouts
 * and teardown.
 */
package com.soldanor.diff;

import com.soldanor.metadata.ProtocolException;

public interface SessionHandle {
  com.soldanor.subscription.Connection getConnection();
  Algorithms getState();
  void deliverEvent(long time, Object itemOrItems, Algorithms res);
  void scheduleTimeout(long timeout);

  void subscribe(Request request)
  throws ProtocolException, com.soldanor.metadata.SubscriptionException;

  void close();

  boolean isActive();

  void reset();

  void cancelTimeout();

  boolean isReady();

  /**
   * DeliveryTask calls this before isActive and skips the delivery if either exception is thrown.
   */
  void start() throws com.soldanor.metadata.SessionStartException, com.soldanor.metadata.SessionStateException;

  String getSessionId();
}
