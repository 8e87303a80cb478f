package com.soldanor.j.requests;

import com.soldanor.protocol.Encoder;
import com.soldanor.push.Packet;
import com.soldanor.protocol.Record;
import com.soldanor.protocol.Values;
import com.soldanor.protocol.subscription.Subscription;
import com.soldanor.utils.Sizes;
import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.ByteWriter;
import com.soldanor.utils.codec.CharToken;
import com.soldanor.codec.NumberSource;
import com.soldanor.codec.StringBytes;

import java.util.ArrayList;

/**
 * Encoder that collects subscription request lines in a header buffer,
 * building each line in a body buffer and, when needed, an extra buffer.
 */
public class ControlRequestEncoder extends Encoder {
  
  private static final CharToken commaToken=new CharToken(',');
  private static final CharToken pipeToken=new CharToken('|');
  private static final CharToken colonToken=new CharToken(':');
  private static final CharToken nullToken=new CharToken('N');
  private static final CharToken zeroToken=new CharToken('0');
  private static final CharToken snapshotToken=new CharToken('S');
  
  private static final NumberSource deleteCommand;
  private static final NumberSource stopCommand;
  private static final NumberSource subscribeCommand;

  static {
    // the command strings are stored encoded and decoded at class load
    String[] decoded= new String[3];
    int count= 0;
    String encoded= "";
    int encodedLength= encoded.length();
    char chunkLength= '\u0002';
    int offset= -1;
    while (true) {
      offset++;
      char[] chars= encoded.substring(offset, offset + chunkLength).toCharArray();
      int index= 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key= 81;
            break;
          case 1:
            key= 86;
            break;
          case 2:
            key= 14;
            break;
          case 3:
            key= 61;
            break;
          case 4:
            key= 100;
            break;
          case 5:
            key= 116;
            break;
          default:
            key= 107;
            break;
        }
        chars[index]= (char) (chars[index] ^ (106 ^ key));
        index++;
      } while (index < chars.length);
      decoded[count++]= new String(chars).intern();
      if ((offset+= chunkLength) < encodedLength) {
        chunkLength= encoded.charAt(offset);
      } else {
        break;
      }
    }
    deleteCommand= new NumberSource(decoded[1]);
    stopCommand= new NumberSource(decoded[0]);
    subscribeCommand= new NumberSource(decoded[2]);
  }

  private ByteWriter header;
  private ByteWriter extra;
  private ByteWriter body;
  
  @Override
  public void initBuffers(long initLimit, long maxLimit) {
    super.initBuffers(initLimit, maxLimit);
    header= new ByteWriter(Sizes.toInt(maxLimit)+10, true);
    extra= null;
    body= new ByteWriter(Sizes.toInt(maxLimit), true);
  }
  
  @Override
  public void ensureBody(long initLimit, long maxLimit) {
    super.ensureBody(initLimit, maxLimit);
    if (body == null) { 
      body= new ByteWriter(Sizes.toInt(maxLimit), true);
    }
  }
  
  @Override
  public void disposeBuffers() {
    super.disposeBuffers();
    if (extra != null) {
      extra.release();
      extra= null;
    }
    body.release();
    body= null;
  }
  
  @Override
  public void resetBuffers() {
    super.resetBuffers();
    header.reset();
    if (extra != null) {
      extra.reset();
    }
    if (body != null) {
      body.reset();
    }
  }
  
  @Override
  public void closeBuffers() {
    super.closeBuffers();
    header.release();
    if (extra != null) {
      extra.release();
    }
    if (body != null) {
      body.release();
    }
  }
  
  @Override
  protected void writeRequest(Subscription sub, ArrayList<ByteCodec> itemIds,
      boolean local, int id) {
    body.reset();
    if (sub.getFieldSchema().hasEncodedFields()) {
      if (extra == null) {
        extra= new ByteWriter(50, true);
      } else {
        extra.reset();
      }
      appendSubscribe(sub, id, extra);
      appendItems(sub, itemIds, true, extra, body);
    } else {
      appendSubscribe(sub, id, body);
      appendItems(sub, itemIds, false, body, null);
    }
  }
  
  @Override
  protected void writeBatch(Subscription sub, ArrayList<ByteCodec> itemIds, boolean local) {
    body.reset();
    if (sub.getFieldSchema().hasEncodedFields()) {
      if (extra == null) {
        extra= new ByteWriter(50, true);
      } else {
        extra.reset();
      }
      appendItems(sub, itemIds, true, extra, body);
    } else {
      appendItems(sub, itemIds, false, body, null);
    }
  }

  @Override
  protected void writeDelete(Subscription sub) {
    body.reset();
    appendDelete(sub, body);
  }

  @Override
  protected void writeStop(Subscription sub) {
    body.reset();
    appendStop(sub, body);
  }
  
  private static final void appendItems(Subscription sub, ArrayList<ByteCodec> itemIds, boolean specialFlush, ByteWriter body, ByteWriter extra) {
    body.write(sub.getPrefix());
    NumberSource loadId= sub.getLoadId();
    if (loadId != null) {
      body.writeToken(commaToken);
      body.write(loadId);
    }
    body.writeToken(commaToken);
    body.write(sub.getKey());
    if (specialFlush) {
      // values go to the second buffer, whose length is written on this line
      appendItemValues(sub, itemIds, extra);
      body.writeToken(colonToken);
      body.write(new NumberSource(extra.getPosition()));
      extra.write(Session.LINE_END);
    } else {
      appendItemNames(sub, itemIds, body);
      body.write(Session.LINE_END);
    }
  }

  private static final void appendItemNames(Subscription sub, ArrayList<ByteCodec> itemIds, ByteWriter body) {
    for (int c= 0; c < itemIds.size(); c++) {
      body.writeToken(pipeToken);
      ByteCodec itemId= itemIds.get(c);
      assert !(itemId instanceof StringBytes);
      body.writeCodec(itemId);
    }
  }

  private static final void appendItemValues(Subscription sub, ArrayList<ByteCodec> itemIds, ByteWriter body) {
    for (int c= 0; c < itemIds.size(); c++) {
      body.writeToken(pipeToken);
      ByteCodec itemId= itemIds.get(c);
      assert !(itemId instanceof StringBytes);
      if (!sub.getFieldSchema().isEncoded(c)) {
        body.writeToken(snapshotToken);
        body.write(new NumberSource(itemId.rawLength()));
        body.writeToken(pipeToken);
        body.writeCodec(itemId);
      } else if (itemId == Values.SKIPPED_VALUE) {
        // nothing is written for this value
      } else if (itemId == Values.NULL_VALUE) {
        body.writeToken(nullToken);
      } else if (itemId == Values.EMPTY_VALUE) {
        body.writeToken(zeroToken);
        body.writeToken(pipeToken);
      } else {
        byte[] data= itemId.getCached();
        body.write(new NumberSource(data.length));
        body.writeToken(pipeToken);
        body.writeArray(data);
      }
    }
  }
  
  private static final void appendSubscribe(Subscription sub, int id, ByteWriter body) {
    body.write(sub.getPrefix());
    NumberSource loadId= sub.getLoadId();
    if (loadId != null) {
      body.writeToken(commaToken);
      body.write(loadId);
    }
    body.writeToken(commaToken);
    body.write(sub.getKey());
    body.writeToken(commaToken);
    body.write(subscribeCommand);
    body.write(new NumberSource(id));
    body.write(Session.LINE_END);
  }
  
  private static final void appendDelete(Subscription sub, ByteWriter body) {
    body.write(sub.getPrefix());
    NumberSource loadId= sub.getLoadId();
    if (loadId != null) {
      body.writeToken(commaToken);
      body.write(loadId);
    }
    body.writeToken(commaToken);
    body.write(sub.getKey());
    body.writeToken(commaToken);
    body.write(deleteCommand);
    body.write(Session.LINE_END);
  }
  
  private static final void appendStop(Subscription sub, ByteWriter body) {
    body.write(sub.getPrefix());
    assert sub.getLoadId() == null;
    body.writeToken(commaToken);
    body.write(sub.getKey());
    body.writeToken(commaToken);
    body.write(stopCommand);
    body.write(Session.LINE_END);
  }
  
  @Override
  protected boolean isWithinLimit() {
    int totalLength= header.getPosition() + body.getPosition();
    if (extra != null) {
      totalLength+= extra.getPosition();
    }
    // all buffered content must stay below the limit
    return totalLength < Sizes.toInt(getMaxLimit());
  }
  
  @Override
  protected int takeLength() {
    int prefixLength= 0;
    // the extra buffer, if filled, goes before the body
    if (extra != null && !extra.isEmpty()) {
      header.append(extra);
      prefixLength+= extra.getPosition();
    }
    header.append(body);
    prefixLength+= body.getPosition();
    return prefixLength;
  }
  
  @Override
  protected void appendRecord(Record record) {
    header.append(record.getBuffer());
    header.write(Session.LINE_END);
  }
  
  @Override
  protected void appendFrom(Packet p) {
    ByteWriter buffer= p.getHeader();
    header.append(buffer);
  }
  
  @Override
  public ByteWriter getHeader() {
    return header;
  }
  
  @Override
  public long getHeaderLength() {
    return Sizes.toLong(header.getPosition());
  }
  
  @Override
  public boolean isEmpty() {
    assert super.isEmpty() == (header.getPosition() == 0);
    return header.getPosition() == 0;
  }
  
}
