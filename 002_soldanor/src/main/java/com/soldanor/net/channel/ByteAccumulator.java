/*
 * Grows a byte array by copying: each append allocates a new array holding the old contents
 * followed by the new bytes.
 */
package com.soldanor.net.channel;

class ByteAccumulator {
   private byte[] data;

   public ByteAccumulator(byte[] bytes, int length) {
      this.data = new byte[length];
      if (length != 0) {
         System.arraycopy(bytes, 0, this.data, 0, length);
      }

   }

   public void append(byte[] bytes, int length) {
      // Null input or a zero length leaves data unchanged.
      if (bytes != null && length != 0) {
         byte[] merged = new byte[this.data.length + length];
         System.arraycopy(this.data, 0, merged, 0, this.data.length);
         System.arraycopy(bytes, 0, merged, this.data.length, length);
         this.data = merged;
      }

   }

   public byte[] getData() {
      return this.data;
   }
}
