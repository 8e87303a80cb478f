/*
 * Supplies Conscrypt with direct buffers, reusing this thread's spare when its capacity fits the
 * request and otherwise creating a new pooled buffer.
 */
package com.soldanor.net.channel;

import org.conscrypt.AllocatedBuffer;
import org.conscrypt.BufferAllocator;

final class BufferPool extends BufferAllocator {
   private final ThreadLocal<AllocatedBuffer> spare = new ThreadLocal<>();

   public AllocatedBuffer allocateDirectBuffer(int size) {
      AllocatedBuffer buffer = this.spare.get();
      // Removing the spare before returning it keeps a later call on this thread from getting the
      // same buffer.
      if (buffer != null && buffer.nioBuffer().capacity() >= size) {
         this.spare.remove();
         return buffer;
      }
      return new PooledBuffer(this, size);
   }

   static ThreadLocal getSpare(BufferPool pool) {
      return pool.spare;
   }
}
