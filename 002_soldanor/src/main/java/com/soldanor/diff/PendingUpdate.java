/*
 * Holds, in final fields set once, an update payload, its owning session and a retained flag.
 */
package com.soldanor.diff;

class PendingUpdate {
  final Session owner;
  public final Object payload;
  public final boolean retained;
  public PendingUpdate(Session session, Object payload, boolean retained) {
    this.owner = session;
    this.payload = payload;
    this.retained = retained;
  }
}
