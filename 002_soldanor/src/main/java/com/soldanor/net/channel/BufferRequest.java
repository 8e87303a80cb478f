/*
 * Holds a ChannelError target and an ownership flag; the package constructor takes an AccessTag
 * and discards it.
 */
package com.soldanor.net.channel;

final class BufferRequest implements Target {
   final ChannelError target;
   final boolean ownsBuffer;

   private BufferRequest(ChannelError target, boolean ownsBuffer) {
      this.target = target;
      this.ownsBuffer = ownsBuffer;
   }

   BufferRequest(ChannelError target, boolean ownsBuffer, AccessTag tag) {
      this(target, ownsBuffer);
   }
}
