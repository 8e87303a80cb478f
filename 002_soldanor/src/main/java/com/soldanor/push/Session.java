package com.soldanor.push;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.Selector2;

import java.util.ArrayList;

public class Session {
  public static final Selector2 EMPTY = new Selector2("");
  public static final Selector2 HASH = new Selector2("#");
  public static final Selector2 DOLLAR = new Selector2("$");
  public static final Selector2 QUESTION = new Selector2("?");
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
