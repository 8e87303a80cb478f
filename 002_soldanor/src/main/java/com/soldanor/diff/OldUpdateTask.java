package com.soldanor.diff;

import com.soldanor.interfaces.data.OldItemEvent;

/**
 * A data adapter's event of an item, run in the item's turn on the forwarder's pool.
 */
class OldUpdateTask implements Runnable {
  private final boolean snapshot;
  private final OldItemEvent event;
  private final Session session;

  OldUpdateTask(ItemUpdateForwarder forwarder, boolean snapshot, String item, OldItemEvent event, Session session) {
    this.snapshot = snapshot;
    this.event = event;
    this.session = session;
  }

  @Override
  public void run() {
    session.updateOld(event, snapshot);
  }
}
