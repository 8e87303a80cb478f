/*
 * Wraps a SocketChannel with two reusable byte-buffer holders: primaryBuffer keeps inbound bytes
 * until a caller takes them, and secondaryBuffer is lent out for outbound data. Reads go through
 * sendRequest, which first serves unread bytes through detachBuffer and only otherwise calls
 * readFrom on the socket. Writes go straight to the channel through write. A failed read or write
 * stores a ChannelError and sets inputBroken or outputBroken, after which later calls throw
 * ChannelException. The buffer fields are guarded by the instance monitor, while the flags and
 * error are volatile so they can be checked outside it.
 */
package com.soldanor.net.channel;

import com.soldanor.init.LogLevel;
import com.soldanor.net.tls.ReadOutcome;
import com.soldanor.net.tls.ReadResult;
import com.soldanor.net.tls.ResultFactory;
import com.soldanor.net.tls.SendResult;
import com.soldanor.net.tls.WriteResult;
import com.soldanor.selector.RequestCounter;
import com.soldanor.reflect.ServerException;
import com.soldanor.reflect.logging.EventLogger;
import com.soldanor.reflect.logging.Logger;
import com.soldanor.reflect.logging.Loggers;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

public class SocketConnection {
    
    // Packed, encoded string table; entries are decoded lazily by decryptString.
    private static final String[] encodedStrings;
    
    /**
     * Cache parallel to encodedStrings, one slot per entry; a null slot means decryptString has
     * not yet produced that entry, and once filled it is returned unchanged on every later call.
     */
    private static final String[] decodedStrings;
    
    static {
        String[] table = new String[18];
        // Both unpack calls write into the same 18-slot table; the second starts at the count
        // returned by the first, so its entries follow directly after the first group.
        int count = unpackStrings("", 16, 43, table, 0);
        unpackStrings("", 15, 119, table, count);
        encodedStrings = table;
        // Sized like encodedStrings so both arrays share the index that decryptString computes.
        decodedStrings = new String[18];
    }
    
    /**
     * Java runs static initializers in textual order, so this runs after the table above is built;
     * moving the logger fields above the static block would make decryptString read null arrays.
     */
    protected static final Logger logger = Loggers.getLogger(decryptString(16802, 22976));
    
    /**
     * Its debug level alone decides isTracing, so tracing is switched on or off for all
     * connections at once.
     */
    protected static final Logger protocolLogger = Loggers.getLogger(decryptString(16803, -21468));
    
    /**
     * Receives the deferred-release events from closeInternal and flushSecondary, the overflow
     * warning from writeFrom and the count error from write.
     */
    private static final EventLogger eventLogger = EventLogger.create(decryptString(16814, 14327), decryptString(16800, -5892), decryptString(16809, 27131));
    
    private final SocketChannel channel;
    
    /**
     * Set by a failed read, a failed copy in writeFrom or shutdown; once true, sendRequest and
     * writeFrom throw ChannelException carrying error.
     */
    protected volatile boolean inputBroken;
    
    /**
     * Set by a failed channel.write or by shutdown; write then refuses every later call.
     */
    protected volatile boolean outputBroken;
    
    /**
     * Assigned just before the matching broken flag is raised, so a caller that sees the flag can
     * fetch the cause through getError.
     */
    protected volatile ChannelError error;
    
    /**
     * Inbound holder, left flipped after each fill so position to limit is the unread data; null
     * until first allocation, and reset to null on release when
     * BufferSettings.current.reuseBuffers is off.
     */
    private ByteBufferHolder primaryBuffer;
    
    /**
     * Outbound holder created lazily by getWriteBuffer and, like primaryBuffer, dropped on release
     * when buffer reuse is disabled.
     */
    private ByteBufferHolder secondaryBuffer;
    
    /**
     * Raised by writeFrom when read data does not fit and store is false; afterwards sendRequest
     * throws, isBroken reports true and writeFrom no longer copies into primaryBuffer.
     */
    private volatile boolean overflowed;
    
    /**
     * firstRead becomes the initial primaryBuffer, so bytes read before this object existed are
     * served by the first sendRequest or takeBuffer; a null holder is allowed, since
     * allocatePrimary creates one on demand.
     */
    public SocketConnection(SocketChannel channel, ByteBufferHolder firstRead) {
        this.inputBroken = false;
        this.outputBroken = false;
        this.primaryBuffer = null;
        this.secondaryBuffer = null;
        this.overflowed = false;
        this.channel = channel;
        primaryBuffer = firstRead;
    }
    
    public SocketChannel getChannel() {
        return channel;
    }
    
    public Socket getSocket() {
        return channel.socket();
    }
    
    public boolean isEncrypted() {
        return false;
    }

    /**
     * @return whether the protocol log of the connections traces this one
     */
    public boolean isTracing() {
        return protocolLogger.isDebugEnabled();
    }

    /**
     * @return the connection's socket, for the log
     */
    public String describe() {
        return String.valueOf(channel.socket());
    }
    
    /**
     * Only the input side and the overflow flag count here; outputBroken, set by a failed write,
     * does not change this result.
     */
    public boolean isBroken() {return inputBroken||overflowed;}
    
    public ChannelError getError() {return error;}
    
    public void resetSecondaryBuffer() {
        synchronized(this) {
            assert secondaryBuffer.isInUse();
            // clear followed by flip leaves position and limit both at zero, an empty buffer in
            // read mode; the assertion requires the holder to be lent out, and a null
            // secondaryBuffer would throw NullPointerException.
            secondaryBuffer.getBuffer().clear();
            secondaryBuffer.getBuffer().flip();
        }
    }
    
    public boolean close2(boolean force, boolean ignored) {
        synchronized(this) {
            // Holds the monitor so the release cannot interleave with detachBuffer, appendBytes or
            // sendRequest changing primaryBuffer.
            return closeInternal(force,ignored);
        }
    }
    
    /**
     * Returns false when nothing can be released now: there is no holder, it is already released,
     * or it is lent out; true means the holder was released or was kept on purpose because it
     * still holds unread bytes.
     */
    private boolean closeInternal(boolean force, boolean ignored) {
        if (primaryBuffer == null)
            return false;
        if (primaryBuffer.isReleased())
            return false;
        // A lent-out holder cannot be released under its user, so the release is handed to
        // releaseLater and an event is logged instead.
        if (primaryBuffer.isInUse()) {
            primaryBuffer.releaseLater();
            eventLogger.logEvent(decryptString(16813, 7812));
            return false;
        }
        // Without force, unread bytes keep the holder alive and true is returned; an empty holder
        // is reset first. With force, the holder is released as it stands, unread bytes included.
        if (!force) {
            if (primaryBuffer.getBuffer().hasRemaining())
                return true;
            primaryBuffer.reset();
        }
        primaryBuffer.release();
        // When reuse is on, the released holder stays in the field so allocatePrimary can call
        // ensureCapacity on it rather than allocate a new one.
        if (!BufferSettings.current.reuseBuffers)
            primaryBuffer = null;
        return true;
    }
    
    public boolean flushPrimary(boolean force) {
        synchronized(this) {
            // Releases the outbound secondaryBuffer through flushSecondary while holding the
            // monitor.
            return flushSecondary(force);
        }
    }
    
    /**
     * Same rules as closeInternal for a missing, released or lent-out holder, but there is no
     * unread-data check: without force the holder is reset and then released, with force it is
     * released without a reset.
     */
    private boolean flushSecondary(boolean force) {
        if (secondaryBuffer == null)
            return false;
        if (secondaryBuffer.isReleased())
            return false;
        if (secondaryBuffer.isInUse()) {
            secondaryBuffer.releaseLater();
            eventLogger.logEvent(decryptString(16810, 11382));
            return false;
        }
        if (!force)
            secondaryBuffer.reset();
        secondaryBuffer.release();
        if (!BufferSettings.current.reuseBuffers)
            secondaryBuffer = null;
        return true;
    }
    
    public void flush(boolean v) {
        synchronized(this) {
            // Only a true argument triggers a non-forced release of secondaryBuffer; false does
            // nothing.
            if (v)
                flushSecondary(false);
        }
    }
    
    /**
     * Callers hold the monitor. Creates primaryBuffer with room for at least numBytes, or grows
     * the existing holder; a newly allocated holder starts with no remaining bytes, as the
     * assertion checks.
     */
    protected void allocatePrimary(int numBytes) throws IOException {
        if (primaryBuffer == null) {
            primaryBuffer = ByteBufferHolder.allocate(numBytes,0);
            assert !primaryBuffer.getBuffer().hasRemaining();
        } else {
            primaryBuffer.ensureCapacity(numBytes,0);
        }
    }
    
    public ByteBufferHolder getWriteBuffer(int size) throws IOException {
        synchronized(this) {
            if (secondaryBuffer == null) {
                secondaryBuffer = ByteBufferHolder.allocate(size,1);
                assert !secondaryBuffer.getBuffer().hasRemaining();
            } else {
                secondaryBuffer.ensureCapacity(size,1);
                assert !secondaryBuffer.getBuffer().hasRemaining();
            }
            // The holder stays marked in use after return, so hasWriteData reports true and
            // flushSecondary only defers its release until the flag is cleared.
            secondaryBuffer.setInUse(true);
            return secondaryBuffer;
        }
    }
    
    public boolean hasWriteData() {
        synchronized(this) {
            if (secondaryBuffer != null) {
                // Outbound data counts as pending only while the holder is both unreleased and
                // lent out.
                return ! secondaryBuffer.isReleased() && secondaryBuffer.isInUse();
            }
            return false;
        }
    }
    
    public void shutdown(boolean ignored, ChannelError reason) throws IOException, ServerException {
        // Both directions are marked broken first, so concurrent reads and writes fail with this
        // reason even before the channel is closed.
        this.error = reason;
        inputBroken = true;
        outputBroken = true;
        if (logger.isEnabled(LogLevel.INFO)) {
            try {
                // A channel registered with a selector rejects configureBlocking(true) with
                // IllegalBlockingModeException, a subclass of IllegalStateException; that path
                // logs, closes the socket directly and skips channel.close. Any IOException is
                // only logged at DEBUG, and the close below still runs.
                channel.configureBlocking(true);
            } catch (IllegalStateException isex) {
                logger.log(LogLevel.INFO,decryptString(16812, 24900),channel.socket(),null);
                channel.socket().close();
                return;
            } catch (IOException e) {
                logger.logException(LogLevel.DEBUG,decryptString(16808, 30762),e,channel.socket(),null);
            }
        }
        channel.close();
    }
    
    public void closeAll() {
        // Forced release of the inbound holder first, then the outbound one; a lent-out holder is
        // still only scheduled through releaseLater.
        close2(true,true);
        flushPrimary(true);
    }
    
    /**
     * Returns unread bytes already in primaryBuffer without touching the socket; otherwise makes
     * one read into primaryBuffer, sized to at least src bytes. In either case the holder is
     * marked in use and returned inside the outcome.
     */
    public  ReadOutcome sendRequest(RequestCounter reqCounter, int src) throws IOException {
        ByteBufferHolder inputBuffer;
        synchronized(this) {
            allocatePrimary(src);
            primaryBuffer.prepare();
            {
                // Runs before the broken check, so data buffered before a failure can still be
                // handed out.
                ByteBufferHolder buffer = detachBuffer(reqCounter);
                if (buffer != null)
                    return ResultFactory.readOutcome(buffer,null);
            }
            if (inputBroken||overflowed)
                throw new ChannelException(decryptString(16811, -15483),error);
            primaryBuffer.setInUse(true);
            inputBuffer = primaryBuffer;
        }
        // The read runs outside the monitor so a slow read does not block other calls; setInUse
        // above keeps close2 and appendBytes from replacing or releasing the holder meanwhile.
        boolean completed = false;
        ReadResult readResult;
        try {
            // detachBuffer found no unread bytes, so clearing discards nothing and lets the read
            // fill the whole capacity.
            inputBuffer.getBuffer().clear();
            readResult = readFrom(inputBuffer,reqCounter);
            inputBuffer.getBuffer().flip();
            completed = true;
        } finally {
            // On any exception, the holder is left empty in read mode and no longer in use, so a
            // later call can reuse or release it.
            if (!completed) {
                inputBuffer.getBuffer().clear();
                inputBuffer.getBuffer().flip();
                inputBuffer.setInUse(false);
            }
        }
        assert completed;
        return ResultFactory.readOutcome(inputBuffer,readResult);
    }
    
    /**
     * Makes one channel.read into the buffer. End of stream (-1) is turned into an IOException so
     * it takes the same failure path. A zero-byte read on a non-blocking channel counts 0 bytes
     * and succeeds.
     */
    protected ReadResult readFrom(ByteBufferHolder inputBuffer, RequestCounter reqCounter) throws IOException {
        ChannelError rc_error = null;
        boolean completed = false;
        try {
            int num = channel.read(inputBuffer.getBuffer());
            if (num == -1) {
                throw new IOException(decryptString(16822, -1916));
            }
            RequestCounter.addTransferred(reqCounter,num);
            completed = true;
        } catch (IOException e) {
            rc_error = ChannelException.errorOf(e);
            throw e;
        } finally {
            // Any throwable leaves completed false. An IOException maps its cause through
            // ChannelException.errorOf, and an unchecked exception falls back to a GENERIC error.
            // Either way inputBroken is set.
            if (! completed) {
                if (rc_error != null)
                    error = rc_error;
                else
                    error = ChannelError.GENERIC.create();
                inputBroken = true;
            }
        }
        assert rc_error == null;
        return ResultFactory.readResult(false,false,false,false);
    }
    
    public ByteBufferHolder takeBuffer(RequestCounter reqCounter) {
        return detachBuffer(reqCounter);
    }
    
    /**
     * The monitor is reentrant, so the call from sendRequest, which already holds it, does not
     * block. prepare runs before remaining is checked. The holder is returned, counted as a reuse
     * and marked in use only when unread bytes exist.
     */
    private ByteBufferHolder detachBuffer(RequestCounter reqCounter) {
        synchronized(this) {
            if (primaryBuffer != null) {
                if (primaryBuffer.isReleased())
                    return null;
                primaryBuffer.prepare();
                if (!primaryBuffer.getBuffer().hasRemaining())
                    return null;
                RequestCounter.countReuse(reqCounter);
                primaryBuffer.setInUse(true);
                return primaryBuffer;
            }
            return null;
        }
    }
    
    public boolean hasBufferedData() {
        synchronized(this) {
            return getBufferedBytes() > 0;
        }
    }
    
    /**
     * Gives 0 for a missing, released or drained holder; otherwise the unread count, such as 12
     * when position is 4 and limit is 16.
     */
    public int getBufferedBytes() {
        synchronized(this) {
            if (primaryBuffer != null) {
                if (primaryBuffer.isReleased())
                    return 0;
                primaryBuffer.prepare();
                if (!primaryBuffer.getBuffer().hasRemaining())
                    return 0;
                return primaryBuffer.getBuffer().remaining();
            }
            return 0;
        }
    }
    
    /**
     * Places data in front of any unread bytes. For example, with 5 unread bytes and a 3-byte
     * array, required becomes 8 and the new buffer holds the 3 new bytes followed by the 5 old
     * ones.
     */
    public void appendBytes(byte[] data) throws IOException {
        synchronized(this) {
            int required = data.length;
            ByteBufferHolder old_pbh = null;
            if (primaryBuffer != null) {
                if (!primaryBuffer.isReleased()) {
                    primaryBuffer.prepare();
                    if (primaryBuffer.getBuffer().hasRemaining()) {
                        old_pbh = primaryBuffer;
                        old_pbh.setInUse(true);
                        required += old_pbh.getBuffer().remaining();
                        // Clearing the field makes allocatePrimary create a new holder, so the old
                        // one can serve as the source for the copy below.
                        primaryBuffer = null;
                    }
                }
            }
            allocatePrimary(required);
            primaryBuffer.prepare();
            // compact switches to write mode and keeps any unread bytes at the start; after put
            // the flip at the end makes position to limit readable again.
            primaryBuffer.getBuffer().compact();
            primaryBuffer.getBuffer().put(data);
            if (old_pbh != null) {
                primaryBuffer.getBuffer().put(old_pbh.getBuffer());
                old_pbh.setInUse(false);
                // put(ByteBuffer) drains the source, so the old holder is empty before it is reset
                // and released.
                assert !old_pbh.getBuffer().hasRemaining();
                old_pbh.reset();
                old_pbh.release();
            }
            primaryBuffer.getBuffer().flip();
        }
    }
    
    /**
     * Reads from the socket into the caller's buffer, then moves what arrived into primaryBuffer.
     * store decides whether primaryBuffer may grow when the data does not fit. The result reports
     * whether the data was stored, along with the read result.
     */
    public WriteResult writeFrom(ByteBufferHolder buffer, boolean store, RequestCounter reqCounter) throws IOException {
        // This check runs before the monitor is taken; readFrom below still sets inputBroken if
        // the read itself fails.
        if (inputBroken) {
            throw new ChannelException(decryptString(16823, -18276),error);
        }
        synchronized(this) {
            ReadResult readResult = readFrom(buffer,reqCounter);
            ByteBuffer inputData = buffer.getBuffer();
            // Position 0 means the read brought nothing and the buffer held nothing before, so
            // there is nothing to move.
            if (inputData.position() == 0) {
                return ResultFactory.writeResult(false,false,readResult);
            }
            boolean stored = false;
            int required = inputData.position();
            // Once overflowed, data is no longer copied and stays in the caller's buffer.
            if (!overflowed) {
                boolean completed = false;
                ChannelError rc_error=null;
                if (store)
                    stored = true;
                try {
                    inputData.flip();
                    allocatePrimary(required);
                    primaryBuffer.prepare();
                    primaryBuffer.setInUse(true);
                    primaryBuffer.getBuffer().compact();
                    if (inputData.remaining() <= primaryBuffer.getBuffer().remaining()) {
                        primaryBuffer.getBuffer().put(inputData);
                    } else {
                        // Example: primaryBuffer has capacity 16 and holds 10 unread bytes, and 8
                        // bytes arrive. After compact, 6 bytes are free, so required is 8 + 10 =
                        // 18; with store the holder is enlarged to 18 and takes all 8 bytes.
                        required = inputData.remaining() + primaryBuffer.getBuffer().position();
                        if (store) {
                            primaryBuffer.enlarge(required,0);
                            primaryBuffer.getBuffer().put(inputData);
                        } else {
                            if (eventLogger.isEnabled()) {
                                int logSize = inputData.remaining() > 50 ? 50 : inputData.remaining();
                                byte[] logb = new byte[logSize];
                                // Logging consumes up to 50 bytes from inputData, so those bytes
                                // are not kept by the compact below; with the event log disabled,
                                // all unstored bytes remain.
                                inputData.get(logb);
                                String logStr = new String(logb, StandardCharsets.ISO_8859_1);
                                String logHexStr = DatatypeConverter.printHexBinary(logb);
                                EventLogger.log(eventLogger, LogLevel.WARN, decryptString(16805, 17160)+logStr+decryptString(16815, 9447)+logHexStr+decryptString(16801, 26735)+required+decryptString(16804, 6188),
                                        channel.socket());
                            }
                            overflowed = true;
                        }
                    }
                    // Moves any bytes not copied to the start of the caller's buffer and leaves it
                    // in write mode for the next read.
                    inputData.compact();
                    primaryBuffer.getBuffer().flip();
                    primaryBuffer.setInUse(false);
                    completed = true;
                } catch (IOException ioex) {
                    rc_error = ChannelException.errorOf(ioex);
                    throw ioex;
                } finally {
                    if (! completed) {
                        if (rc_error != null)
                            error = rc_error;
                        else
                            error = ChannelError.GENERIC.create();
                        inputBroken = true;
                    }
                }
            }
            assert !store || stored;
            return ResultFactory.writeResult(false,stored,readResult);
        }
    }
    
    /**
     * A single channel.write, which on a non-blocking channel may write only part of the buffer.
     * The first flag of the result is true only when nothing remains.
     */
    public SendResult write(ByteBuffer buffer, RequestCounter reqCounter) throws IOException {
        if (outputBroken) {
            throw new ChannelException(decryptString(16806, -6002),error);
        }
        int size = 0;
        if (reqCounter != null) {
            size = buffer.remaining();
            // Registers the bytes about to be sent before writing; bytes actually written are
            // added below.
            reqCounter.expect(size);
        }
        ChannelError rc_error = null;
        boolean completed = false;
        try {
            channel.write(buffer);
            completed = true;
        } catch (IOException e) {
            rc_error = ChannelException.errorOf(e);
            throw e;
        } finally {
            if (! completed) {
                if (rc_error != null)
                    error = rc_error;
                else
                    error = ChannelError.GENERIC.create();
                outputBroken = true;
            }
        }
        assert rc_error == null;
        if (reqCounter != null) {
            int remaining = buffer.remaining();
            // A remaining count larger than the starting size is logged at ERROR rather than
            // counted, since size - remaining would be negative. Example: 100 bytes with 40 left
            // adds 60 transferred.
            if (remaining > size) {
                EventLogger.log(eventLogger, LogLevel.ERROR, decryptString(16807, -13070),
                        channel.socket());
            } else {
                RequestCounter.addTransferred(reqCounter,size-remaining);
            }
        }
        return ResultFactory.sendResult(!buffer.hasRemaining(),false,false,false);
    }
    
    // Splits a length-prefixed packed string into table entries, decoding each one.
    private static int unpackStrings(String packed, int firstLength, int key, String[] table, int count) {
        // The first piece's length comes from firstLength; each later piece is preceded by one
        // char whose code gives its length. Each piece is unmasked and stored at count, and the
        // final count is returned for the next call.
        int pos = 0;
        int pieceLength = firstLength;
        while (true) {
            table[count++] = unmask(packed.substring(pos, pos + pieceLength), key);
            pos += pieceLength;
            if (pos >= packed.length())
                return count;
            pieceLength = packed.charAt(pos);
            pos++;
        }
    }
    
    private static String unmask(String piece, int key) {
        // Each char is XORed with key combined with a mask that cycles through seven values by
        // position. The do-while needs a piece of at least one char, and the result is interned.
        char[] chars = piece.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0: mask = 27; break;
                case 1: mask = 25; break;
                case 2: mask = 50; break;
                case 3: mask = 4; break;
                case 4: mask = 69; break;
                case 5: mask = 108; break;
                default: mask = 96; break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    private static String decryptString(int id, int seed) {
        // The id XORed with a fixed constant and masked to 16 bits gives the table slot; the
        // result is cached there, so each slot is decoded at most once.
        int index = (id ^ 0x41a6) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the entry's first char selects a base; the low byte of seed minus
            // that base keys even positions, the next byte keys odd positions, and a negative
            // difference wraps, as in 10 - 20 + 256 = 246.
            int base = seedBase(chars[0] & 0xff);
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0)
                evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0)
                oddKey += 256;
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Each key is rotated right by 3 within 8 bits and then XORed with the char
                    // just produced, so a key of 1 rotates to 32 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
    
    /**
     * chars[0] & 0xff always falls in 0 to 255; the switch lists 0 to 254, so the default is
     * reached only for 255.
     */
    private static int seedBase(int marker) {
        switch (marker) {
            case 0: return 138;
            case 1: return 58;
            case 2: return 37;
            case 3: return 80;
            case 4: return 213;
            case 5: return 139;
            case 6: return 132;
            case 7: return 196;
            case 8: return 127;
            case 9: return 84;
            case 10: return 2;
            case 11: return 235;
            case 12: return 209;
            case 13: return 97;
            case 14: return 112;
            case 15: return 211;
            case 16: return 192;
            case 17: return 223;
            case 18: return 222;
            case 19: return 244;
            case 20: return 77;
            case 21: return 137;
            case 22: return 12;
            case 23: return 69;
            case 24: return 173;
            case 25: return 35;
            case 26: return 55;
            case 27: return 0;
            case 28: return 38;
            case 29: return 194;
            case 30: return 45;
            case 31: return 249;
            case 32: return 212;
            case 33: return 225;
            case 34: return 57;
            case 35: return 143;
            case 36: return 119;
            case 37: return 36;
            case 38: return 24;
            case 39: return 156;
            case 40: return 215;
            case 41: return 177;
            case 42: return 76;
            case 43: return 179;
            case 44: return 71;
            case 45: return 104;
            case 46: return 193;
            case 47: return 20;
            case 48: return 248;
            case 49: return 126;
            case 50: return 121;
            case 51: return 50;
            case 52: return 14;
            case 53: return 40;
            case 54: return 236;
            case 55: return 202;
            case 56: return 7;
            case 57: return 252;
            case 58: return 59;
            case 59: return 200;
            case 60: return 78;
            case 61: return 101;
            case 62: return 167;
            case 63: return 25;
            case 64: return 128;
            case 65: return 33;
            case 66: return 22;
            case 67: return 201;
            case 68: return 74;
            case 69: return 146;
            case 70: return 228;
            case 71: return 47;
            case 72: return 108;
            case 73: return 105;
            case 74: return 61;
            case 75: return 63;
            case 76: return 171;
            case 77: return 44;
            case 78: return 243;
            case 79: return 152;
            case 80: return 164;
            case 81: return 89;
            case 82: return 185;
            case 83: return 155;
            case 84: return 82;
            case 85: return 115;
            case 86: return 207;
            case 87: return 208;
            case 88: return 175;
            case 89: return 90;
            case 90: return 216;
            case 91: return 51;
            case 92: return 100;
            case 93: return 27;
            case 94: return 218;
            case 95: return 174;
            case 96: return 210;
            case 97: return 255;
            case 98: return 147;
            case 99: return 79;
            case 100: return 109;
            case 101: return 17;
            case 102: return 29;
            case 103: return 95;
            case 104: return 39;
            case 105: return 205;
            case 106: return 237;
            case 107: return 60;
            case 108: return 120;
            case 109: return 34;
            case 110: return 123;
            case 111: return 91;
            case 112: return 149;
            case 113: return 87;
            case 114: return 107;
            case 115: return 26;
            case 116: return 229;
            case 117: return 151;
            case 118: return 217;
            case 119: return 129;
            case 120: return 241;
            case 121: return 159;
            case 122: return 219;
            case 123: return 182;
            case 124: return 183;
            case 125: return 64;
            case 126: return 5;
            case 127: return 136;
            case 128: return 245;
            case 129: return 162;
            case 130: return 8;
            case 131: return 161;
            case 132: return 19;
            case 133: return 75;
            case 134: return 4;
            case 135: return 13;
            case 136: return 66;
            case 137: return 169;
            case 138: return 191;
            case 139: return 98;
            case 140: return 96;
            case 141: return 48;
            case 142: return 30;
            case 143: return 251;
            case 144: return 70;
            case 145: return 220;
            case 146: return 68;
            case 147: return 227;
            case 148: return 186;
            case 149: return 188;
            case 150: return 54;
            case 151: return 16;
            case 152: return 110;
            case 153: return 94;
            case 154: return 42;
            case 155: return 32;
            case 156: return 239;
            case 157: return 111;
            case 158: return 148;
            case 159: return 204;
            case 160: return 3;
            case 161: return 56;
            case 162: return 158;
            case 163: return 130;
            case 164: return 88;
            case 165: return 153;
            case 166: return 197;
            case 167: return 232;
            case 168: return 86;
            case 169: return 254;
            case 170: return 230;
            case 171: return 72;
            case 172: return 49;
            case 173: return 150;
            case 174: return 93;
            case 175: return 73;
            case 176: return 189;
            case 177: return 85;
            case 178: return 221;
            case 179: return 102;
            case 180: return 62;
            case 181: return 178;
            case 182: return 114;
            case 183: return 118;
            case 184: return 103;
            case 185: return 18;
            case 186: return 83;
            case 187: return 168;
            case 188: return 187;
            case 189: return 9;
            case 190: return 6;
            case 191: return 142;
            case 192: return 242;
            case 193: return 41;
            case 194: return 231;
            case 195: return 65;
            case 196: return 180;
            case 197: return 166;
            case 198: return 233;
            case 199: return 250;
            case 200: return 28;
            case 201: return 52;
            case 202: return 106;
            case 203: return 125;
            case 204: return 145;
            case 205: return 195;
            case 206: return 170;
            case 207: return 160;
            case 208: return 253;
            case 209: return 199;
            case 210: return 15;
            case 211: return 133;
            case 212: return 10;
            case 213: return 43;
            case 214: return 134;
            case 215: return 1;
            case 216: return 203;
            case 217: return 198;
            case 218: return 172;
            case 219: return 247;
            case 220: return 117;
            case 221: return 67;
            case 222: return 141;
            case 223: return 124;
            case 224: return 176;
            case 225: return 140;
            case 226: return 21;
            case 227: return 206;
            case 228: return 135;
            case 229: return 23;
            case 230: return 154;
            case 231: return 190;
            case 232: return 224;
            case 233: return 122;
            case 234: return 31;
            case 235: return 234;
            case 236: return 92;
            case 237: return 113;
            case 238: return 131;
            case 239: return 226;
            case 240: return 81;
            case 241: return 46;
            case 242: return 144;
            case 243: return 184;
            case 244: return 246;
            case 245: return 214;
            case 246: return 163;
            case 247: return 157;
            case 248: return 238;
            case 249: return 240;
            case 250: return 165;
            case 251: return 116;
            case 252: return 11;
            case 253: return 181;
            case 254: return 99;
            default: return 53;
        }
    }
}
