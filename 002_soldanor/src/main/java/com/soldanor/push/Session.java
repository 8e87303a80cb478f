package com.soldanor.push;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.NumberSource;
import com.soldanor.protocol.FieldValues;

import java.util.ArrayList;

public class Session {
  public static final NumberSource EMPTY = new NumberSource("");
  public static final NumberSource HASH = new NumberSource("#");
  public static final NumberSource DOLLAR = new NumberSource("$");
  public static final NumberSource QUESTION = new NumberSource("?");
  /** A field unchanged since the last update sent; the stream encoders compare it by identity. */
  public static final ByteCodec UNCHANGED = FieldValues.UNCHANGED;
  /** A field whose value is null. */
  public static final ByteCodec NULL_VALUE = HASH;
  /** The previous value of a field that has had none yet; compared by identity. */
  public static final ByteCodec INITIAL = new NumberSource("");
  /** An update of the flow that the session skips; compared by identity. */
  public static final ByteCodec SKIP = new NumberSource("");
  public final ArrayList<ByteCodec> buffers;
  private DeliveryMode mode;
  private int count;
  private int index;


  public DeliveryMode getMode() {
    return mode;
  }

  public void setMode(DeliveryMode mode) {
    this.mode = mode;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * Marks as skipped the given number of updates of the flow.
   */
  public void addSkip(int count) {
    for (int i = 0; i < count; i++) {
      buffers.add(SKIP);
    }
  }

  public void reset() {
    buffers.clear();
    mode = DeliveryMode.REALTIME;
    count = 0;
    index = 0;
  }

  public Session() {
    mode = DeliveryMode.REALTIME;
    count = 0;
    index = 0;
    buffers = new ArrayList<ByteCodec>();
  }
}
