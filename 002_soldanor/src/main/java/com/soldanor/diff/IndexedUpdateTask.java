package com.soldanor.diff;

import com.soldanor.interfaces.data.IndexedItemEvent;

/**
 * A data adapter's event of an item, run in the item's turn on the forwarder's pool.
 */
class IndexedUpdateTask implements Runnable {
  private final boolean snapshot;
  private final IndexedItemEvent event;
  private final Session session;

  IndexedUpdateTask(ItemUpdateForwarder forwarder, boolean snapshot, String item, IndexedItemEvent event, Session session) {
    this.snapshot = snapshot;
    this.event = event;
    this.session = session;
  }

  @Override
  public void run() {
    session.updateIndexed(event, snapshot);
  }
}
