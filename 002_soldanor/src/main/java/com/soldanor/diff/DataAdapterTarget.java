package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.metadata.DataSchema;
import com.soldanor.session.subscription.ItemSubscription;
import com.soldanor.subscription.ItemInfo;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * The delivery of one data adapter's items to the sessions, and what the data adapter allows of
 * its items.
 */
class DataAdapterTarget {
  final DataSchema schema;
  final AbstractDispatchPool dispatchPool;

  DataAdapterTarget(DataSchema schema, AbstractDispatchPool dispatchPool) {
    this.schema = schema;
    this.dispatchPool = dispatchPool;
  }

  /**
   * Hands the item's event to the session.
   */
  void deliver(StreamListener listener, SessionHandle session, ItemInfo itemInfo, Mode mode) {
    session.deliverEvent(System.currentTimeMillis(), itemInfo, session.getState());
  }

  /** Whether the data adapter serves the item in the mode: it serves every mode. */
  boolean supports(ItemSubscription item, Mode mode) {
    return true;
  }

  /** The buffer size the data adapter sets for the item: 0, no limit of its own. */
  int getInt(ItemSubscription item) {
    return 0;
  }

  /** The maximum frequency the data adapter sets for the item: 0, no limit of its own. */
  double getDouble(ItemSubscription item) {
    return 0.0;
  }
}
