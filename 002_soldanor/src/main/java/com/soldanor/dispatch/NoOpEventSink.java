/*
 * Gives every sink callback an empty body, so calls on it have no effect.
 */
package com.soldanor.dispatch;

final class NoOpEventSink implements EventSink {
   @Override
   public void onTimeRange(long startTime, long endTime) {
   }

   @Override
   public void onIndexRange(int startIndex, int endIndex, int step) {
   }

   @Override
   public void onCount(int count) {
   }
}
