/*
 * Integer count where every method synchronizes on the instance, so updates and reads never
 * interleave.
 */
package com.soldanor.net.channel;

public class Counter {
   private int count = 0;

   public synchronized void increment() {
      ++this.count;
   }

   public synchronized void decrement() {
      --this.count;
   }

   public synchronized int getCount() {
      return this.count;
   }
}
