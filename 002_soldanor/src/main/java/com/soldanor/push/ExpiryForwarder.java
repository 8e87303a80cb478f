/*
 * Adapts a TimeListener to a SessionHandler: each onTime call becomes expire with the same
 * timestamp and false.
 */
package com.soldanor.push;

import com.soldanor.reflect.threading.TimeListener;

class ExpiryForwarder implements TimeListener {
  final SessionHandler target;


  @Override
  public void onTime(long timestamp) {
    target.expire(timestamp, false);
  }

  ExpiryForwarder(SessionHandler target) {
    this.target = target;
  }
}
