/*
 * Moves bytes between callers and one SocketConnection through pooled ByteBufferHolder buffers,
 * and keeps leftover input in a ByteAccumulator (partial) so it can be put in front of the next
 * chunk. onData copies incoming bytes into a connection buffer and hands them to connection.write,
 * saving whatever was not consumed. prepareFrame stores header and body slices in pending and
 * acquires a large enough buffer, restoreFrame copies those slices into it, and then sendBuffered
 * or releaseBuffer finishes the cycle. readFrame, nextFrame and writeFrame drive
 * connection.writeFrom through sendFrame, with optional trace and debug logging. The methods that
 * touch partial or pending are synchronized on the instance because both fields carry state from
 * one call to the next.
 */
package com.soldanor.net.channel;

import com.soldanor.init.LogLevel;
import com.soldanor.selector.RequestCounter;
import com.soldanor.net.tls.ReadOutcome;
import com.soldanor.net.tls.ResultFactory;
import com.soldanor.net.tls.SendResult;
import com.soldanor.net.tls.WriteResult;
import com.soldanor.codec.BytePayload;
import com.soldanor.util.log.Logger;

import java.io.IOException;

// Handles encoding and decoding of message frames
public class FrameCodec {
 // Byte buffer to hold partial data frames
 private ByteAccumulator partial = null;
 // Holds the frame slices between prepareFrame and restoreFrame
 private ByteSlices pending = null;

 /**
  * Passed unchanged to connection.sendRequest by awaitMessage; its unit is whatever that call
  * expects.
  */
 private static final int TIMEOUT = 1000;
 /**
  * Used here only in assertions that check the session is not locked on entry to most operations.
  */
 private final SocketSession settings;
 private final SocketConnection connection;
 /**
  * The three loggers and the trace flag are set once in the static initializer, after the string
  * table they take their names from has been built.
  */
 private static final Logger log;
 private static final Logger traceLog;
 /**
  * Computed once at class load from traceLog.isTraceEnabled(), so a later change to the trace
  * level does not turn trace output on or off for this class.
  */
 private static final boolean traceOff;
 
 public FrameCodec(SocketConnection connection, SocketSession settings) {
  this.connection = connection;
  this.settings = settings;
 }

 // Writes the buffer through the connection
 private WriteResult sendFrame(ByteBufferHolder buffer, boolean needsRead, RequestCounter counter) throws IOException {
  // Captures the connection's buffered byte count before the write, but only when debug logging is
  // on, so the count is not read otherwise.
  assert (!settings.isLocked());
  int transmitted = 0;
  if (log.isDebugEnabled()) {
   transmitted = connection.getBufferedBytes();
  }
  WriteResult status = connection.writeFrom(buffer, needsRead, counter);
  if (!status.closed && log.isDebugEnabled()) {
   int delta = connection.getBufferedBytes() - transmitted;
   // Logs once when this write left data behind (the buffered count grew, or the buffer was not
   // fully drained) and nothing had been buffered before it, for example 0 before and 12 after.
   if ((delta > 0 || buffer.buffer().position() > 0) && transmitted <= 0) {
    Logger.print(log, LogLevel.DEBUG, decryptString(26834, 8513), connection.describe());
   }
  }
  // A non-zero position after writeFrom means the connection kept part of the data for later; the
  // buffer is rewound to position 0 so its contents can be read again, and the asserts require the
  // connection to be open and to report pending write data.
  if (buffer.buffer().position() > 0) {
   assert (!status.closed);
   assert (connection.hasWriteData());
   buffer.buffer().rewind();
  }
  return status;
 }

 /**
  * Wraps sendFrame and turns every failure into a WriteResult instead of an exception. An
  * IOException gives writeResult(true, false, null). A RuntimeException or Error gives a result
  * whose first flag equals keepAlive. The finally block always clears the buffer, whatever the
  * outcome.
  */
 private WriteResult receiveFrame(ByteBufferHolder buffer, boolean keepAlive) {
  assert (!settings.isLocked());
  try {
   if (!traceOff && connection.isTracing()) {
    traceLog.log(decryptString(26832, 23861));
   }
   // No RequestCounter is passed on this path; only writeFrame and sendBuffered forward one to the
   // connection.
   WriteResult status = sendFrame(buffer, keepAlive, null);
   if (!traceOff && connection.isTracing()) {
    traceLog.log(decryptString(26838, -15089) + status);
   }
   return status;
  } catch (IOException e) {
   log.error(decryptString(26844, 9124), e);
   return ResultFactory.writeResult(true, false, null);
  } catch (RuntimeException e) {
   Logger.print(log, LogLevel.DEBUG, decryptString(26845, 8514), connection.describe());
   if (keepAlive) {
    return ResultFactory.writeResult(true, false, null);
   }
   return ResultFactory.writeResult(false, false, null);
  } catch (Error e) {
   Logger.print(log, LogLevel.DEBUG, decryptString(26845, 8514), connection.describe());
   if (keepAlive) {
    return ResultFactory.writeResult(true, false, null);
   }
   return ResultFactory.writeResult(false, false, null);
  } finally {
   buffer.buffer().clear();
  }
 }

 // Reads a message frame
 public WriteResult readFrame(ByteBufferHolder buffer, boolean meta) {
  assert (!settings.isLocked());
  buffer.buffer().clear();
  WriteResult result = receiveFrame(buffer, meta);
  buffer.buffer().flip();
  return result;
 }

       
 // Retrieves the next message frame
 public synchronized WriteResult nextFrame(boolean meta) {
  // When switches is null the result of readFrame is returned directly. Otherwise control falls
  // through to the default result built from meta below.
  String[] switches = ServerConfig.switches();
  assert (!settings.isLocked());
  
  ByteBufferHolder buffer;
  try {
   // Asks the connection for a buffer of at least 100 bytes. An IOException is not propagated;
   // with no buffer the method returns the default result.
   buffer = connection.getWriteBuffer(100);
  } catch (IOException e) {
   buffer = null;
  }
  
  if (buffer != null) {
   WriteResult result;
   try {
    assert (!buffer.buffer().hasRemaining());
    result = readFrame(buffer, meta);
    assert (!buffer.buffer().hasRemaining());
   } catch (Throwable e) {
    // On any throwable the buffer is emptied and released before the exception is rethrown, so the
    // pooled buffer is returned on every exit path.
    assert (buffer.isAcquired());
    buffer.buffer().clear();
    buffer.buffer().flip();
    buffer.release(false);
    throw e;
   }
   assert (buffer.isAcquired());
   buffer.buffer().clear();
   buffer.buffer().flip();
   buffer.release(false);
   if (switches == null) {
    return result;
   }
  }
  
  // Default result, whose first flag equals meta; it is reached when no buffer could be obtained
  // or when switches is non-null.
  if (meta) return ResultFactory.writeResult(true, false, null);
  return ResultFactory.writeResult(false,false,null);
 }

 /**
  * Unlike nextFrame, this uses a freshly allocated holder rather than the connection's buffer, and
  * disposes of it in the finally block on every exit. IOExceptions from sendFrame propagate to the
  * caller.
  */
 public WriteResult writeFrame(boolean meta, RequestCounter counter) throws IOException {
  assert (!settings.isLocked());
  ByteBufferHolder buffer = ByteBufferHolder.allocate(100, 4);
  try {
   if (!traceOff && connection.isTracing()) {
    traceLog.log(decryptString(26839, -23078));
   }
   WriteResult status = sendFrame(buffer, meta, counter);
   if (!traceOff && connection.isTracing()) {
    traceLog.log(decryptString(26847, -23803) + status);
   }
   // Empties the buffer and resets the holder before the status is returned; dispose still runs
   // afterwards in the finally block.
   buffer.buffer().clear();
   buffer.buffer().flip();
   buffer.reset();
   return status;
  } finally {
   buffer.dispose();
  }
 }

 //Handles incoming data frames
 public synchronized SendResult onData(byte[] data, int size) {
  String[] switches = ServerConfig.switches();
  // While input is deferred, only accumulate the data
  if (connection.hasBufferedData()) {
   // Appends to an existing accumulator. When switches is non-null the code falls through and
   // starts a new accumulator holding only this chunk.
   if (partial != null) {
    partial.append(data, size);
    if (switches == null) {
     return null;
    }
   }
   partial = new ByteAccumulator(data, size);
   return null;
  }
  // Merges stored bytes with the new chunk and takes the total size from the merged array, so a
  // 10-byte remainder plus a 6-byte chunk is handled as one 16-byte input. The field is then
  // cleared.
  if (partial != null) {
   partial.append(data, size);
   data = partial.getData();
   size = data.length;
   partial = null;
  }
  boolean decoded = false;
  ByteBufferHolder buffer;
  try {
   buffer = connection.getWriteBuffer(size);
  } catch (IOException e) {
   partial = new ByteAccumulator(data, size);
   return null;
  }
  SendResult result;
  try {
   assert (!buffer.buffer().hasRemaining());
   // Fills the buffer with exactly size bytes and flips it, so connection.write sees position 0
   // and limit size.
   buffer.buffer().clear();
   buffer.buffer().put(data, 0, size);
   buffer.buffer().flip();
   result = connection.write(buffer.buffer(), null);
   decoded = true;
  } catch (IOException e) {
   if (log.isInfoEnabled()) {
    log.log(decryptString(26842, 29697) + e.toString());
   }
   partial = new ByteAccumulator(data, size);
   return null;
  } finally {
   // decoded is set only after connection.write returns, so any exception leaves the secondary
   // buffer reset and the buffer released here. On success the buffer is released at the end
   // instead.
   if (!decoded) {
    connection.resetSecondaryBuffer();
    buffer.release(false);
   }
  }
  assert (decoded);
  // If the write did not finish, the unread bytes are copied back into the start of data and kept
  // as partial. Their count can never exceed size, so the array is always large enough.
  if (!result.complete) {
   int length = buffer.buffer().remaining();
   buffer.buffer().get(data, 0, length);
   partial = new ByteAccumulator(data, length);
  }
  buffer.release(false);
  return result;
 }

 // Stores the slices and acquires a buffer large enough for them
 public synchronized ByteBufferHolder prepareFrame(byte[] headers, int headLen, byte[] body, int bodyLen) throws IOException {
  if (partial != null) {
   partial.append(headers, headLen);
   headers = partial.getData();
   headLen = headers.length;
   partial = null;
  }
  pending = new ByteSlices(headers, headLen, body, bodyLen);
  ByteBufferHolder buffer = connection.getWriteBuffer(headLen + bodyLen);
  assert (buffer.buffer().capacity() >= pending.prefixLength + pending.bodyLength);
  return buffer;
 }

 // Restores a frame from holding
 public synchronized void restoreFrame(ByteBufferHolder buffer) {
  assert (buffer.buffer().capacity() >= pending.prefixLength + pending.bodyLength);
  buffer.buffer().clear();
  if (pending.prefixLength > 0) {
   buffer.buffer().put(pending.prefix, 0, pending.prefixLength);
  }
  buffer.buffer().put(pending.body, 0, pending.bodyLength);
  buffer.buffer().flip();
  pending = null;
 }

 // Passes the buffer's content to the connection
 public synchronized SendResult sendBuffered(ByteBufferHolder buffer, RequestCounter counter) throws IOException {
  boolean released = false;
  SendResult result;
  try {
   result = connection.write(buffer.buffer(), counter);
   released = true;
  } finally {
   // released becomes true as soon as connection.write returns. If the write throws, releaseBuffer
   // drops pending, resets the secondary buffer and returns the buffer to the pool before the
   // exception propagates.
   if (!released) {
    releaseBuffer(buffer);
   }
  }
  assert (released);
  if (result.complete) {
   byte[] remaining;
   if (partial == null) {
    buffer.release(false);
    return result;
   }
   if (!traceOff && connection.isTracing()) {
    traceLog.log(decryptString(26836, 420));
   }
   remaining = partial.getData();
   partial = null;
   if (remaining.length == 0) {
    buffer.release(false);
    return result;
   }
   assert (!buffer.buffer().hasRemaining());
   // The buffer is grown if needed to hold the leftover bytes, then refilled with them and flipped
   // so they are ready to read.
   buffer.ensureCapacity(remaining.length, 1);
   buffer.buffer().clear();
   buffer.buffer().put(remaining);
   buffer.buffer().flip();
   SendResult resultCopy = ResultFactory.sendResult(false, result.consumed(), result.produced(), false);
   return resultCopy;
  }
  buffer.release(false);
  return result;
 }

 // Releases a buffer back to the pool
 public synchronized void releaseBuffer(ByteBufferHolder buffer) {
  pending = null;
  connection.resetSecondaryBuffer();
  buffer.release(false);
 }

 // Waits for the next message
 public ReadOutcome awaitMessage(RequestCounter counter) throws IOException {
  return connection.sendRequest(counter, TIMEOUT);
 }

 // Wraps a buffer in a BytePayload
 public BytePayload wrapBuffer(ByteBufferHolder buffer) {
  // Returns null for a null buffer or one with nothing left to read. A non-null buffer is released
  // in both cases. The assertion expects the BytePayload constructor to consume every remaining
  // byte.
  BytePayload payload = null;
  if (buffer != null) {
   if (buffer.buffer().hasRemaining()) {
    payload = new BytePayload(buffer.buffer());
    assert (!buffer.buffer().hasRemaining());
   }
   buffer.release(false);
  }
  return payload;
 }
 
 
/**
 * Returns a cached string from the table, decoding it on first use. The index is k XORed with a
 * fixed mask, limited to 16 bits, and must fall inside the 15-entry tables. Decoding picks a base
 * value from a 256-entry table using the low byte of the entry's first character. It then XORs
 * characters alternately with two running keys, each updated from the output character and a 3-bit
 * rotation of itself.
 */
private static String decryptString(int k, int seed) {
  final int MASK = 0x68da;
  int index = (k ^ MASK) & 0xffff;
  
  if (decodedStrings[index] == null) {
   String str = encodedStrings[index];
   
   // Decode string using XOR-based algorithm
   char[] chars = str.toCharArray();
   
   // Get decryption parameter based on first character
   int param = chars[0] & 0xff;
   int key1;
   
   // Switch table for parameter selection
   switch (param) {
    case 0: key1 = 9; break;
    case 1: key1 = 213; break;
    case 2: key1 = 57; break;
    case 3: key1 = 220; break;
    case 4: key1 = 37; break;
    case 5: key1 = 171; break;
    case 6: key1 = 183; break;
    case 7: key1 = 179; break;
    case 8: key1 = 8; break;
    case 9: key1 = 219; break;
    case 10: key1 = 89; break;
    case 11: key1 = 130; break;
    case 12: key1 = 104; break;
    case 13: key1 = 209; break;
    case 14: key1 = 64; break;
    case 15: key1 = 218; break;
    case 16: key1 = 123; break;
    case 17: key1 = 158; break;
    case 18: key1 = 235; break;
    case 19: key1 = 202; break;
    case 20: key1 = 150; break;
    case 21: key1 = 238; break;
    case 22: key1 = 31; break;
    case 23: key1 = 6; break;
    case 24: key1 = 211; break;
    case 25: key1 = 216; break;
    case 26: key1 = 135; break;
    case 27: key1 = 55; break;
    case 28: key1 = 27; break;
    case 29: key1 = 222; break;
    case 30: key1 = 107; break;
    case 31: key1 = 223; break;
    case 32: key1 = 86; break;
    case 33: key1 = 110; break;
    case 34: key1 = 248; break;
    case 35: key1 = 36; break;
    case 36: key1 = 50; break;
    case 37: key1 = 225; break;
    case 38: key1 = 94; break;
    case 39: key1 = 163; break;
    case 40: key1 = 191; break;
    case 41: key1 = 10; break;
    case 42: key1 = 187; break;
    case 43: key1 = 176; break;
    case 44: key1 = 49; break;
    case 45: key1 = 212; break;
    case 46: key1 = 251; break;
    case 47: key1 = 45; break;
    case 48: key1 = 17; break;
    case 49: key1 = 240; break;
    case 50: key1 = 85; break;
    case 51: key1 = 32; break;
    case 52: key1 = 190; break;
    case 53: key1 = 153; break;
    case 54: key1 = 56; break;
    case 55: key1 = 54; break;
    case 56: key1 = 166; break;
    case 57: key1 = 232; break;
    case 58: key1 = 93; break;
    case 59: key1 = 39; break;
    case 60: key1 = 40; break;
    case 61: key1 = 165; break;
    case 62: key1 = 90; break;
    case 63: key1 = 47; break;
    case 64: key1 = 74; break;
    case 65: key1 = 22; break;
    case 66: key1 = 30; break;
    case 67: key1 = 170; break;
    case 68: key1 = 44; break;
    case 69: key1 = 184; break;
    case 70: key1 = 214; break;
    case 71: key1 = 126; break;
    case 72: key1 = 136; break;
    case 73: key1 = 188; break;
    case 74: key1 = 109; break;
    case 75: key1 = 241; break;
    case 76: key1 = 13; break;
    case 77: key1 = 173; break;
    case 78: key1 = 125; break;
    case 79: key1 = 60; break;
    case 80: key1 = 116; break;
    case 81: key1 = 230; break;
    case 82: key1 = 149; break;
    case 83: key1 = 102; break;
    case 84: key1 = 154; break;
    case 85: key1 = 53; break;
    case 86: key1 = 227; break;
    case 87: key1 = 132; break;
    case 88: key1 = 144; break;
    case 89: key1 = 249; break;
    case 90: key1 = 138; break;
    case 91: key1 = 208; break;
    case 92: key1 = 185; break;
    case 93: key1 = 151; break;
    case 94: key1 = 167; break;
    case 95: key1 = 108; break;
    case 96: key1 = 181; break;
    case 97: key1 = 145; break;
    case 98: key1 = 204; break;
    case 99: key1 = 237; break;
    case 100: key1 = 210; break;
    case 101: key1 = 3; break;
    case 102: key1 = 24; break;
    case 103: key1 = 117; break;
    case 104: key1 = 146; break;
    case 105: key1 = 96; break;
    case 106: key1 = 61; break;
    case 107: key1 = 122; break;
    case 108: key1 = 115; break;
    case 109: key1 = 186; break;
    case 110: key1 = 67; break;
    case 111: key1 = 69; break;
    case 112: key1 = 254; break;
    case 113: key1 = 103; break;
    case 114: key1 = 78; break;
    case 115: key1 = 147; break;
    case 116: key1 = 129; break;
    case 117: key1 = 58; break;
    case 118: key1 = 250; break;
    case 119: key1 = 0; break;
    case 120: key1 = 215; break;
    case 121: key1 = 15; break;
    case 122: key1 = 231; break;
    case 123: key1 = 113; break;
    case 124: key1 = 168; break;
    case 125: key1 = 114; break;
    case 126: key1 = 233; break;
    case 127: key1 = 246; break;
    case 128: key1 = 139; break;
    case 129: key1 = 172; break;
    case 130: key1 = 81; break;
    case 131: key1 = 152; break;
    case 132: key1 = 128; break;
    case 133: key1 = 226; break;
    case 134: key1 = 198; break;
    case 135: key1 = 228; break;
    case 136: key1 = 99; break;
    case 137: key1 = 141; break;
    case 138: key1 = 118; break;
    case 139: key1 = 106; break;
    case 140: key1 = 111; break;
    case 141: key1 = 1; break;
    case 142: key1 = 101; break;
    case 143: key1 = 155; break;
    case 144: key1 = 159; break;
    case 145: key1 = 75; break;
    case 146: key1 = 189; break;
    case 147: key1 = 224; break;
    case 148: key1 = 245; break;
    case 149: key1 = 70; break;
    case 150: key1 = 169; break;
    case 151: key1 = 82; break;
    case 152: key1 = 33; break;
    case 153: key1 = 217; break;
    case 154: key1 = 207; break;
    case 155: key1 = 192; break;
    case 156: key1 = 88; break;
    case 157: key1 = 156; break;
    case 158: key1 = 20; break;
    case 159: key1 = 134; break;
    case 160: key1 = 133; break;
    case 161: key1 = 236; break;
    case 162: key1 = 21; break;
    case 163: key1 = 180; break;
    case 164: key1 = 243; break;
    case 165: key1 = 206; break;
    case 166: key1 = 87; break;
    case 167: key1 = 43; break;
    case 168: key1 = 46; break;
    case 169: key1 = 98; break;
    case 170: key1 = 66; break;
    case 171: key1 = 221; break;
    case 172: key1 = 137; break;
    case 173: key1 = 157; break;
    case 174: key1 = 16; break;
    case 175: key1 = 203; break;
    case 176: key1 = 178; break;
    case 177: key1 = 164; break;
    case 178: key1 = 71; break;
    case 179: key1 = 162; break;
    case 180: key1 = 100; break;
    case 181: key1 = 247; break;
    case 182: key1 = 131; break;
    case 183: key1 = 200; break;
    case 184: key1 = 195; break;
    case 185: key1 = 84; break;
    case 186: key1 = 196; break;
    case 187: key1 = 242; break;
    case 188: key1 = 124; break;
    case 189: key1 = 244; break;
    case 190: key1 = 127; break;
    case 191: key1 = 253; break;
    case 192: key1 = 25; break;
    case 193: key1 = 97; break;
    case 194: key1 = 29; break;
    case 195: key1 = 5; break;
    case 196: key1 = 252; break;
    case 197: key1 = 91; break;
    case 198: key1 = 199; break;
    case 199: key1 = 120; break;
    case 200: key1 = 239; break;
    case 201: key1 = 7; break;
    case 202: key1 = 119; break;
    case 203: key1 = 174; break;
    case 204: key1 = 112; break;
    case 205: key1 = 193; break;
    case 206: key1 = 229; break;
    case 207: key1 = 105; break;
    case 208: key1 = 51; break;
    case 209: key1 = 76; break;
    case 210: key1 = 161; break;
    case 211: key1 = 59; break;
    case 212: key1 = 12; break;
    case 213: key1 = 28; break;
    case 214: key1 = 48; break;
    case 215: key1 = 11; break;
    case 216: key1 = 234; break;
    case 217: key1 = 194; break;
    case 218: key1 = 80; break;
    case 219: key1 = 38; break;
    case 220: key1 = 175; break;
    case 221: key1 = 177; break;
    case 222: key1 = 197; break;
    case 223: key1 = 79; break;
    case 224: key1 = 63; break;
    case 225: key1 = 18; break;
    case 226: key1 = 19; break;
    case 227: key1 = 92; break;
    case 228: key1 = 160; break;
    case 229: key1 = 72; break;
    case 230: key1 = 35; break;
    case 231: key1 = 62; break;
    case 232: key1 = 2; break;
    case 233: key1 = 73; break;
    case 234: key1 = 142; break;
    case 235: key1 = 95; break;
    case 236: key1 = 52; break;
    case 237: key1 = 34; break;
    case 238: key1 = 201; break;
    case 239: key1 = 77; break;
    case 240: key1 = 68; break;
    case 241: key1 = 14; break;
    case 242: key1 = 42; break;
    case 243: key1 = 182; break;
    case 244: key1 = 143; break;
    case 245: key1 = 205; break;
    case 246: key1 = 26; break;
    case 247: key1 = 140; break;
    case 248: key1 = 65; break;
    case 249: key1 = 121; break;
    case 250: key1 = 148; break;
    case 251: key1 = 41; break;
    case 252: key1 = 4; break;
    case 253: key1 = 255; break;
    case 254: key1 = 23; break;
    // Every low byte from 0 to 254 has its own case, so default is reached only for 255.
    default: key1 = 83; break;
   }
   
   // Derive the two running keys from the seed
   int k1 = key1;
   // Each running key is one byte of seed minus the table value, wrapped into 0 to 255. For
   // example, a low byte of 16 and a table value of 32 give -16, which becomes 240.
   int tempKey1 = (seed & 0xff) - k1;
   if (tempKey1 < 0)
    tempKey1 += 256;
   int tempKey2 = ((seed & 0xffff) >>> 8) - k1;
   if (tempKey2 < 0)
    tempKey2 += 256;
   
   // XOR pass alternating between the two running keys
   for (int i = 0; i < chars.length; i++) {
    if (i % 2 == 0) {
     chars[i] ^= tempKey1;
     // Masking with 0xff keeps the key to one byte, which turns the shift pair into an 8-bit
     // rotate right by 3 before it is mixed with the new character.
     tempKey1 = (chars[i] ^ (tempKey1 >>> 3 | tempKey1 << 5)) & 0xff;
    } else {
     chars[i] ^= tempKey2;
     tempKey2 = (chars[i] ^ (tempKey2 >>> 3 | tempKey2 << 5)) & 0xff;
    }
   }
   
   // Interning lets each decoded string share one instance with equal strings elsewhere in the
   // program; the cached entry is reused by later calls with the same index.
   decodedStrings[index] = (new String(chars)).intern();
  }
  
  return decodedStrings[index];
 }

 // Encoded strings table
 private static final String[] encodedStrings;
 private static final String[] decodedStrings;

 static {
   // Fills the 15-entry string table from two blobs, each with its own key. Each blob is split
   // into segments, and each segment is followed by one character giving the length of the next
   // segment.
   String[] strings = new String[15];
   int count = 0;
   String blob = "";
   int blobLength = "".length();
   int chunkSize = '\u0013';  // Length of the first segment
   int position = -1;
   int key = 113;
   boolean lastBlob = false;
   
   // Build string table; each segment is followed by the length of the next one
   while (true) {
     // position starts at -1 so the first increment lands on index 0. After each segment, position
     // points at the length character of the next one. For example, a 19-character segment at 0 to
     // 18 leaves position at 19.
     position++;
     char[] chars = blob.substring(position, position + chunkSize).toCharArray();
     
     // XOR decryption loop
     int j = 0;
     do {
       int mask;
       switch (j % 7) {
         case 0: mask = 96; break;
         case 1: mask = 18; break;
         case 2: mask = 60; break;
         case 3: mask = 107; break;
         case 4: mask = 121; break;
         case 5: mask = 92; break;
         default: mask = 28; break;
       }
       // Each character is XORed with the blob key combined with one of seven fixed masks, chosen
       // by the character's index modulo 7.
       chars[j] = (char) (chars[j] ^ (key ^ mask));
       j++;
     } while (j < chars.length);
     
     strings[count++] = new String(chars).intern();
     position += chunkSize;
     if (position < blobLength) {
       chunkSize = blob.charAt(position);
       continue;
     }
     // After the first blob is used up, the loop restarts on the second blob with a new first
     // length and key; finishing the second blob ends the loop.
     if (lastBlob) {
       break;
     }
     // Continue with the second blob and its own key
     blob = "";
     blobLength = "".length();
     chunkSize = '5';
     position = -1;
     key = 117;
     lastBlob = true;
   }
   
   encodedStrings = strings;
   decodedStrings = new String[15];
   // The loggers are created only after both tables exist, since their names come from
   // decryptString.
   traceLog = Logger.getLogger(decryptString(26843, 21900), decryptString(26840, 22637), decryptString(26833, 12747));
   traceOff = !traceLog.isTraceEnabled();
   log = Logger.getLogger(decryptString(26835, -6073), decryptString(26841, 32741), decryptString(26846, 2430));
 }

         

}
