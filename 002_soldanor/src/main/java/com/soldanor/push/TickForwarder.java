/*
 * Adapts a TimeListener to a SessionHandler: each onTime call becomes tick with the same timestamp
 * and false.
 */
package com.soldanor.push;

import com.soldanor.reflect.threading.TimeListener;

class TickForwarder implements TimeListener {
  final SessionHandler target;


  @Override
  public void onTime(long timestamp) {
    target.tick(timestamp, false);
  }

  TickForwarder(SessionHandler target) {
    this.target = target;
  }
}
