package com.soldanor.diff;

import com.soldanor.threading.AbstractDispatchPool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The listener that the data adapters are given: it forwards their events to the sessions of the
 * subscribed items, found by name or by the handle that {@link #subscribe} gave.
 */
public class SessionForwarder extends ItemUpdateForwarder {
  private final ConcurrentHashMap<String, Session> items = new ConcurrentHashMap<>();

  public SessionForwarder(String sourceName, AbstractDispatchPool dispatchPool) {
    super(sourceName, dispatchPool);
  }

  /**
   * Makes the item's events reach its session.
   *
   * @return the handle to hand to the data adapter's subscribe
   */
  public Holder subscribe(Session session) {
    items.put(session.getName(), session);
    return Holder.of(session.getName(), session);
  }

  public void unsubscribe(String item) {
    Session session = items.remove(item);
    if (session != null) {
      session.close();
    }
  }

  @Override
  protected Session findItem(String name) {
    return items.get(name);
  }
}
