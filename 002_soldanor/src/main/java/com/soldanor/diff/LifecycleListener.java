/*
 * Callback contract notified when something starts and when it stops.
 */
package com.soldanor.diff;

public interface LifecycleListener {
  void onStart();
  void onStop();
}
