package com.soldanor.diff;

import com.soldanor.subscription.ItemInfo;

/**
 * The clearing of an item's snapshot, in its flow of requests: the state so far is void.
 */
public class ControlRequest extends Request {
  public ControlRequest(long sequence, ItemInfo itemInfo) {
    super(sequence, false, null, itemInfo);
  }

  @Override
  public long sortKey() {
    return getSequence();
  }

  @Override
  public String describe() {
    return "clear snapshot " + getSequence() + " of " + getItemInfo();
  }
}
