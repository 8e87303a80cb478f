/*
 * Runs one delivery on a worker: it starts the session, then hands the item, its info and the mode
 * to the target only if the session is active, and a failed start ends the task without
 * delivering.
 */
package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.threading.SessionTask;

class DeliveryTask extends SessionTask {
  final StreamListener item;
  final DeliveryComponent parent;
  final SessionHandle session;
  final DataAdapterTarget target;
  final com.soldanor.subscription.ItemInfo itemInfo;
  final Mode mode;

  DeliveryTask(DeliveryComponent parent, SessionHandle session, DataAdapterTarget target, StreamListener item,
      com.soldanor.subscription.ItemInfo itemInfo, Mode mode)
  {
    this.parent = parent;
    this.session = session;
    this.target = target;
    this.item = item;
    this.itemInfo = itemInfo;
    this.mode = mode;
  }
  @Override
  public void run() {
    try {
      session.start();
      // start can return without leaving the session active, and then nothing is delivered.
      if (session.isActive()) {
        target.deliver(item, session, itemInfo, mode);
      }
    } catch (com.soldanor.metadata.SessionStartException exc) {
      // ignored
    } catch (com.soldanor.metadata.SessionStateException exc) {
      // ignored
    }
  }
}
