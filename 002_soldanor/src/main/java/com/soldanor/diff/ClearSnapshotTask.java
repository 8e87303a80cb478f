package com.soldanor.diff;

/**
 * A data adapter's event of an item, run in the item's turn on the forwarder's pool.
 */
class ClearSnapshotTask implements Runnable {
  private final ItemUpdateForwarder forwarder;
  private final Session session;

  ClearSnapshotTask(ItemUpdateForwarder forwarder, Session session) {
    this.forwarder = forwarder;
    this.session = session;
  }

  @Override
  public void run() {
    session.clearSnapshot();
  }
}
