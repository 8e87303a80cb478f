package com.soldanor.diff;

import java.util.Map;

/**
 * A data adapter's event of an item, run in the item's turn on the forwarder's pool.
 */
class MapUpdateTask implements Runnable {
  private final boolean snapshot;
  private final Map event;
  private final Session session;

  MapUpdateTask(ItemUpdateForwarder forwarder, boolean snapshot, String item, Map event, Session session) {
    this.snapshot = snapshot;
    this.event = event;
    this.session = session;
  }

  @Override
  public void run() {
    session.updateMap(event, snapshot);
  }
}
