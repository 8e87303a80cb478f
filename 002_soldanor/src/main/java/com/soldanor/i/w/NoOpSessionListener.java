/*
 * Implements SessionListener with every callback left empty. Each of the five notifications
 * (linking, update change, close, dropped alteration and queued alteration) is received and
 * ignored, with no state kept and no effect on the caller.
 */
package com.soldanor.i.w;

import com.soldanor.dispatch.SessionListener;
import com.soldanor.dispatch.ThrottleHandle;
import com.soldanor.dispatch.update.Update;

//==================================================
//no-op implementation
//==================================================
final class NoOpSessionListener implements SessionListener {
 //==================================================
 @Override
 public void onLinked() {
 }

 //==================================================
 @Override
 public void onUpdateChanged(Update oldState, Update newState, ThrottleHandle oldHandle, ThrottleHandle newHandle) {
 }

 @Override
 public void onClose(boolean single, boolean important, boolean online) {
 }


 //==================================================
 @Override
 public void onAlterationDropped() {
 }

//==================================================
 @Override
 public void onAlterationQueued(Update state, ThrottleHandle handle) {
 }
}
