package com.soldanor.diff;

import com.soldanor.threading.AbstractDispatchPool;

/**
 * The settings of the update delivery: the pool that delivers the data adapters' items.
 */
public final class DiffSettings {
  public static volatile DiffSettings current = new DiffSettings(null);

  public final AbstractDispatchPool dispatchPool;

  public DiffSettings(AbstractDispatchPool dispatchPool) {
    this.dispatchPool = dispatchPool;
  }
}
