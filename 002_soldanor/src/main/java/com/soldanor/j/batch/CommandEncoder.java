/*
 * Encodes subscription table events as comma-separated text lines and batches them up to a length
 * limit. Each encode call clears pendingBuffer and writes a single event into it. hasRoom weighs
 * that event against the committed buffer, and commitPending copies it into buffer. Messages and
 * packets go straight into buffer, which getBuffer, getLength and isEmpty report on. start must
 * run before any encode call because it creates both buffers; detach frees pendingBuffer and
 * attach creates it again.
 */
package com.soldanor.j.batch;

import com.soldanor.protocol.FieldValues;
import com.soldanor.protocol.Message;
import com.soldanor.push.Packet;
import com.soldanor.protocol.StreamEncoder;
import com.soldanor.protocol.subscription.Item;
import com.soldanor.reflect.Units;
import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.ByteWriter;
import com.soldanor.reflect.codec.CharToken;
import com.soldanor.codec.NumberSource;
import com.soldanor.codec.StringBytes;

import java.util.ArrayList;

/**
 * The Class CommandEncoder.
 */
public class CommandEncoder extends StreamEncoder {

    /**
     * Committed output; sized ten bytes above the limit when start runs.
     */
    private ByteWriter buffer;

    /**
     * Scratch area for the single event being encoded; null between detach and the next attach.
     */
    private ByteWriter pendingBuffer;

    /**
     * Three op codes unpacked once at class load; index 0 is used for adds, 1 for removes and 2
     * for mode changes.
     */
    private static final String[] opCodes = decodeOps("");

    /**
     * True when assertions are disabled for this class, so the guarded checks below are skipped.
     */
    private static final boolean assertionsDisabled = !CommandEncoder.class.desiredAssertionStatus();

    /**
     * Separator between field values, taken from Delimiter.VALUE.
     */
    public static final char separator = Delimiter.VALUE.symbol;

    /**
     * Comma that separates the op code, table key, item key and the first value.
     */
    private static final CharToken fieldSeparator = new CharToken(',');

    private static final CharToken separatorToken = new CharToken(separator);

    public static final char KEY_MARKER = '^';

    /**
     * Written before a count of skipped fields or before a value's name.
     */
    private static final CharToken keyMarkerToken = new CharToken(KEY_MARKER);

    private static final NumberSource unsubscribeOp = new NumberSource(opCodes[1]);

    private static final NumberSource setModeOp = new NumberSource(opCodes[2]);

    private static final NumberSource subscribeOp = new NumberSource(opCodes[0]);

    /**
     * Written where other lines have an op code, at the start of every update line.
     */
    private static final NumberSource emptyValue = new NumberSource("");

    // XOR-decodes the packed op codes; the first chunk has length 2, later ones are preceded by their length
    private static String[] decodeOps(String packed) {
        // Room for exactly three codes; a fourth chunk would overflow the array.
        String[] ops = new String[3];
        int count = 0;
        int length = packed.length();
        int chunkLength = 2;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                // The key depends on the char's position within its chunk modulo seven and
                // restarts with each chunk.
                switch (i % 7) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 81;
                        break;
                    case 4:
                        key = 76;
                        break;
                    case 5:
                        key = 118;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (98 ^ key));
                i++;
            } while (i < chars.length);
            ops[count++] = new String(chars).intern();
            // pos moves past the chunk. At the end of the packed string the codes are returned;
            // otherwise the char at pos gives the next chunk's length, and the pos++ at the top of
            // the loop steps over it.
            if ((pos += chunkLength) >= length) {
                return ops;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#start(long, long)
     */
    @Override
    public void start(long period, long maxLen) {
        super.start(period, maxLen);
        // Both buffers are sized from the limit after Units.toBytes; the main buffer gets ten
        // extra bytes.
        this.buffer = new ByteWriter(Units.toBytes(maxLen) + 10, true);
        this.pendingBuffer = new ByteWriter(Units.toBytes(maxLen), true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#attach(long, long)
     */
    @Override
    public void attach(long pausat, long pausel) {
        super.attach(pausat, pausel);
        // start may already have created the scratch buffer, so only a detached encoder gets a new
        // one, sized from the attach length.
        if (this.pendingBuffer == null) {
            this.pendingBuffer = new ByteWriter(Units.toBytes(pausel), true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#detach()
     */
    @Override
    public void detach() {
        super.detach();
        // Frees the scratch buffer; encode calls and hasRoom must not run again until attach
        // creates it again.
        this.pendingBuffer.release();
        this.pendingBuffer = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#reset()
     */
    @Override
    public void reset() {
        super.reset();
        this.buffer.reset();
        // pendingBuffer is null while detached, so it is skipped then.
        if (this.pendingBuffer != null) {
            this.pendingBuffer.reset();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#release()
     */
    @Override
    public void release() {
        super.release();
        this.buffer.release();
        if (this.pendingBuffer != null) {
            this.pendingBuffer.release();
        }
    }

    @Override
    protected void encodeAdd(Item item, ArrayList<ByteCodec> args, boolean resetMode, int groupSize) {
        if (!assertionsDisabled && item.getDescriptor().isRaw()) throw new AssertionError();
        // Clearing first leaves only this event in the scratch buffer. An add writes two lines:
        // the add line with the group size, then an update line with the starting values.
        this.pendingBuffer.reset();
        writeAdd(item, groupSize, this.pendingBuffer);
        writeUpdate(item, args, this.pendingBuffer);
    }

    @Override
    protected void encodeUpdate(Item item, ArrayList<ByteCodec> args, boolean full) {
        if (!assertionsDisabled && item.getDescriptor().isRaw()) throw new AssertionError();
        this.pendingBuffer.reset();
        writeUpdate(item, args, this.pendingBuffer);
    }

    @Override
    protected void encodeRemove(Item item) {
        this.pendingBuffer.reset();
        writeRemove(item, this.pendingBuffer);
    }

    @Override
    protected void encodeSetMode(Item item) {
        this.pendingBuffer.reset();
        writeSetMode(item, this.pendingBuffer);
    }

    private static final void writeUpdate(Item item, ArrayList<ByteCodec> args, ByteWriter buf) {
        if (!assertionsDisabled && item.getParent() != null) throw new AssertionError();

        // An update line reads as this value, table key and item key, followed by the values and a
        // line end.
        buf.writeNumberSource(emptyValue);
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getTableKey());
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getItemKey());
        writeArgs(args, buf);
        buf.writeAscii(Tokens.LINE_END);
    }

    /**
     * Writes the values that follow the item key. The first value is preceded by a comma and later
     * ones by the value separator. While the sentinel is set, a run of one to three unchanged
     * values becomes that many bare separators, and a longer run becomes one separator, the key
     * marker and the count. For example, A, five unchanged, B gives ",A", sep, "^5", sep, "B",
     * while A, two unchanged, B gives ",A", sep, sep, sep, "B". A StringBytes value gets the
     * marker and its name before its encoded bytes.
     */
    private static final void writeArgs(ArrayList<ByteCodec> args, ByteWriter buffer) {
    	int []sent = CommandBuffer.getSentinel();
        int size = args.size();
        // An empty list writes nothing, not even the leading comma.
        if (size == 0) return;
        // True until the first value or run is written; it decides between the comma and the value
        // separator.
        boolean isPrev = true;
        ByteCodec arg = args.get(0);
        int index = 1;

        while (arg != null) {
            if (arg == FieldValues.UNCHANGED) {
                int emptyCount = 0;
                // Counts consecutive unchanged values. Reaching the end of the list sets arg to
                // null, which ends both loops.
                while (arg == FieldValues.UNCHANGED) {
                    ++emptyCount;
                    if (index == size) {
                        arg = null;
                        break;
                    }
                    arg = args.get(index++);
                    if (!assertionsDisabled && arg == null) throw new AssertionError();
                }

                // short runs are written as plain separators, longer ones as a marked count
                runs: {
                    // While the sentinel is set, a short run leaves the block after writing its
                    // separators, so only runs of four or more reach the marked count below.
                    if (emptyCount < 4) {
                        for (int i = 0; i < emptyCount; i++) {
                            if (isPrev) {
                                isPrev = false;
                                buffer.writeToken(fieldSeparator);
        						if ( sent == null) buffer.writeToken(separatorToken);
                            } else {
                                buffer.writeToken(separatorToken);
                            }
                            if ( sent == null) break;
                        }
                        if ( sent != null) break runs;
                    }
                    if (isPrev) {
                        isPrev = false;
                        buffer.writeToken(fieldSeparator);
						if ( sent == null) buffer.writeToken(separatorToken);
                    } else {
                        buffer.writeToken(separatorToken);
                    }
                    buffer.writeToken(keyMarkerToken);
                    buffer.writeNumberSource(new NumberSource(emptyCount));
                }
        		if ( sent == null) break;

            } else {

                if (isPrev) {
                    isPrev = false;
                    buffer.writeToken(fieldSeparator);
					if ( sent == null) buffer.writeToken(separatorToken);
                } else {
                    buffer.writeToken(separatorToken);
                }

                if (arg instanceof StringBytes) {
                    String prefixedStr = ((StringBytes) arg).getName();
                    // Names must not start with a digit, which keeps them apart from the digit
                    // counts that are also written after the marker.
                    if (!assertionsDisabled && Character.isDigit(prefixedStr.charAt(0))) throw new AssertionError();
                    buffer.writeToken(keyMarkerToken);
                    buffer.writeAscii(prefixedStr);
                }

                buffer.writeEncoded(arg);

                if (index == size) {
                    arg = null;
                } else {
                    arg = args.get(index++);
                    if (!assertionsDisabled && arg == null) throw new AssertionError();
                }
            }
        }
    }

    /**
     * Line layout: add op, table key, item key, group size, line end.
     */
    private static final void writeAdd(Item item, int groupSize, ByteWriter buf) {
        if (!assertionsDisabled && item.getParent() != null) throw new AssertionError();

        buf.writeNumberSource(subscribeOp);
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getTableKey());
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getItemKey());
        buf.writeToken(fieldSeparator);
        buf.writeNumberSource(new NumberSource(groupSize));
        buf.writeAscii(Tokens.LINE_END);
    }

    /**
     * Remove lines, like set-mode lines, carry only the op, table key and item key.
     */
    private static final void writeRemove(Item item, ByteWriter buf) {
        if (!assertionsDisabled && item.getParent() != null) throw new AssertionError();

        buf.writeNumberSource(unsubscribeOp);
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getTableKey());
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getItemKey());
        buf.writeAscii(Tokens.LINE_END);
    }

    private static final void writeSetMode(Item item, ByteWriter buf) {
        if (!assertionsDisabled && item.getParent() != null) throw new AssertionError();

        buf.writeNumberSource(setModeOp);
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getTableKey());
        buf.writeToken(fieldSeparator);
        buf.writeAscii(item.getItemKey());
        buf.writeAscii(Tokens.LINE_END);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#hasRoom()
     */
    @Override
    protected boolean hasRoom() {
        // True while the committed bytes plus the pending event stay strictly under the converted
        // limit. For example, with a 100-byte limit, 90 committed plus 10 pending is already out
        // of room.
        return this.buffer.getPosition() + this.pendingBuffer.getPosition() < Units.toBytes(getMaxLength());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#commitPending()
     */
    @Override
    protected int commitPending() {
        // Copies the bytes rather than moving them; the next encode call clears the scratch
        // buffer. The count returned is the number of bytes just added.
        this.buffer.append(this.pendingBuffer);
        return this.pendingBuffer.getPosition();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#appendMessage(com.soldanor.protocol.Message)
     */
    @Override
    protected void appendMessage(Message message) {
        // Messages get a line end added, while packets below are appended exactly as they are.
        this.buffer.append(message.getBytes());
        this.buffer.writeAscii(Tokens.LINE_END);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#appendPacket(com.soldanor.push.Packet)
     */
    @Override
    protected void appendPacket(Packet packet) {
        ByteWriter bb = packet.getData();
        this.buffer.append(bb);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#getBuffer()
     */
    @Override
    public ByteWriter getBuffer() {
        return this.buffer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#getLength()
     */
    @Override
    public long getLength() {
        return Units.fromBytes(this.buffer.getPosition());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.StreamEncoder#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Checks that the base class's empty state agrees with the buffer position.
        if (!assertionsDisabled && super.isEmpty() != (this.buffer.getPosition() == 0)) throw new AssertionError();
        return this.buffer.getPosition() == 0;
    }

}
