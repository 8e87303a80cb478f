/*
 * Holds a byte array that is handed over once: takeData returns it and clears the field, and
 * setData expects the field to be empty. The ByteBuffer constructor copies the buffer's remaining
 * bytes.
 */
package com.soldanor.codec;

import java.nio.ByteBuffer;

public class BytePayload {
  private byte[] data;
  
  public BytePayload(ByteBuffer buf) {
    int len = buf.remaining();
    data = new byte[len];
    buf.get(data);
  }
  
  public void setData(byte[] data) {
    assert this.data == null;
    this.data = data;
  }
  
  public byte[] takeData() {
    assert data != null;
    byte[] data = this.data;
    this.data = null;
    return data;
  }
  
  public BytePayload() {
    data = null;
  }
}
