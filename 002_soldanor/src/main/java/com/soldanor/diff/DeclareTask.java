package com.soldanor.diff;

import com.soldanor.interfaces.data.DiffAlgorithm;

import java.util.Map;

/**
 * A data adapter's declaration of its item's diff orders, run in the item's turn on the
 * forwarder's pool.
 */
class DeclareTask implements Runnable {
  private final ItemUpdateForwarder forwarder;
  private final String item;
  private final Map<String, DiffAlgorithm[]> order;
  private final Session session;

  DeclareTask(ItemUpdateForwarder forwarder, String item, Map<String, DiffAlgorithm[]> order, Session session) {
    this.forwarder = forwarder;
    this.item = item;
    this.order = order;
    this.session = session;
  }

  @Override
  public void run() {
    session.declareOrder(order);
  }
}
