package com.soldanor.diff;

import com.soldanor.interfaces.data.ItemEvent;

/**
 * A data adapter's event of an item, run in the item's turn on the forwarder's pool.
 */
class UpdateTask implements Runnable {
  private final boolean snapshot;
  private final ItemEvent event;
  private final Session session;

  UpdateTask(ItemUpdateForwarder forwarder, boolean snapshot, String item, ItemEvent event, Session session) {
    this.snapshot = snapshot;
    this.event = event;
    this.session = session;
  }

  @Override
  public void run() {
    session.updateItem(event, snapshot);
  }
}
