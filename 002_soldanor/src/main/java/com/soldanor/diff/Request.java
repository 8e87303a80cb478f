package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.subscription.ItemInfo;

/**
 * An update or snapshot request of an item, on its way to the subscribed sessions.
 */
public abstract class Request {
  private final long sequence;
  private final boolean snapshot;
  private final Mode mode;
  private final ItemInfo itemInfo;
  private volatile boolean completed;

  protected Request(long sequence, boolean snapshot, Mode mode, ItemInfo itemInfo) {
    this.sequence = sequence;
    this.snapshot = snapshot;
    this.mode = mode;
    this.itemInfo = itemInfo;
  }

  /**
   * @return the key by which queued requests are ordered, the smallest first
   */
  public abstract long sortKey();

  /**
   * @return the request's number in its item's flow, from 1
   */
  public long getSequence() {
    return sequence;
  }

  public boolean isSnapshot() {
    return snapshot;
  }

  public Mode getMode() {
    return mode;
  }

  public ItemInfo getItemInfo() {
    return itemInfo;
  }

  /**
   * Marks the request as handled.
   */
  public void complete(boolean async) {
    completed = true;
  }

  public boolean isCompleted() {
    return completed;
  }

  /**
   * @return the request in one line, for the logs
   */
  public String describe() {
    return (snapshot ? "snapshot " : "update ") + sequence + " of " + itemInfo;
  }
}
