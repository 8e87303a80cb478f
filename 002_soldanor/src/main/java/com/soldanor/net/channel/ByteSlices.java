/*
 * Immutable holder for a prefix array and a body array, each paired with a length; both arrays are
 * stored by reference.
 */
package com.soldanor.net.channel;

class ByteSlices {
   public final byte[] prefix;
   public final int prefixLength;
   public final byte[] body;
   public final int bodyLength;

   public ByteSlices(byte[] prefix, int prefixLength, byte[] body, int bodyLength) {
      this.prefix = prefix;
      this.prefixLength = prefixLength;
      this.body = body;
      this.bodyLength = bodyLength;
   }
}
