package com.soldanor.diff;

/**
 * An update or snapshot request of an item, on its way to the subscribed sessions.
 */
public abstract class Request {
  /**
   * @return the key by which queued requests are ordered, the smallest first
   */
  public abstract long sortKey();
}
