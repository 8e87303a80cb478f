package com.soldanor.diff;

import com.soldanor.subscription.ItemInfo;

/**
 * The end of an item's snapshot, in its flow of requests.
 */
public class MarkerRequest extends Request {
  public MarkerRequest(long sequence, ItemInfo itemInfo) {
    super(sequence, false, null, itemInfo);
  }

  @Override
  public long sortKey() {
    return getSequence();
  }

  @Override
  public String describe() {
    return "end of snapshot " + getSequence() + " of " + getItemInfo();
  }
}
