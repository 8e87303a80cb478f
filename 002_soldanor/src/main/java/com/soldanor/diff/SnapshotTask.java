/*
 * Runs a session's snapshot of one item: the session is started, and only if it is then active is
 * the item's listener flagged and the target asked to deliver the item to that session under the
 * given subscription and mode.
 */
package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.metadata.SessionStartException;
import com.soldanor.metadata.SessionStateException;
import com.soldanor.session.subscription.ItemSubscription;
import com.soldanor.threading.SessionTask;

/**
 * Delivers an item's snapshot to a session: the item's listener is told a snapshot is wanted.
 */
class SnapshotTask extends SessionTask {
  final DeliveryComponent parent;
  final DataAdapterTarget target;
  final StreamListener item;
  final SessionHandle session;
  final ItemSubscription subscription;
  final Mode mode;

  SnapshotTask(DeliveryComponent parent, DataAdapterTarget target, StreamListener item, SessionHandle session,
      ItemSubscription subscription, Mode mode) {
    this.parent = parent;
    this.target = target;
    this.item = item;
    this.session = session;
    this.subscription = subscription;
    this.mode = mode;
  }

  @Override
  public void run() {
    try {
      // A failure to start, or a bad session state, ends the task quietly through the catch below,
      // with nothing flagged or delivered.
      session.start();
      if (session.isActive()) {
        item.setFlag(true);
        target.deliver(item, session, subscription, mode);
      }
    } catch (SessionStartException | SessionStateException exc) {
      // the session is gone
    }
  }
}
