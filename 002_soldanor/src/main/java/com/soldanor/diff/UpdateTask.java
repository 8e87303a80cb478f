package com.soldanor.diff;

import com.soldanor.interfaces.data.ItemEvent;

/**
 * A data adapter's event of an item, run in the item's turn on the forwarder's pool.
 */
class UpdateTask implements Runnable {
  private final ItemUpdateForwarder forwarder;
  private final boolean snapshot;
  private final String item;
  private final ItemEvent event;
  private final Session session;

  UpdateTask(ItemUpdateForwarder forwarder, boolean snapshot, String item, ItemEvent event, Session session) {
    this.forwarder = forwarder;
    this.snapshot = snapshot;
    this.item = item;
    this.event = event;
    this.session = session;
  }

  @Override
  public void run() {
    session.updateItem(event, snapshot);
  }
}
