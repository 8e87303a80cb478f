/*
 * Accumulates bytes in a growable array and tracks the written length in position. Backing arrays
 * can optionally come from a shared pool of byte[]. Each write reserves space through
 * ensureRemaining, which enlarges the array through grow, then copies into buffer at position and
 * advances it. Pooled writers return replaced arrays to the pool when they grow and on release,
 * after which the writer holds the shared empty array. Readers see the content as buffer[0,
 * position) through getBuffer with getPosition, toByteArray, toString or writeTo. Pool settings
 * are read once from Config in the static initializer.
 */
package com.soldanor.codec;

import com.soldanor.init.Config;
import com.soldanor.init.Platform;

import com.soldanor.cache.Pool;

import java.nio.charset.StandardCharsets;

/**
 *  Simple wrapper around a byte array that can grow.
 */
public final
class ByteWriter
{
    /**
     * Uses plain allocation rather than the pool.
     */
    public ByteWriter(int initialSize)
    {
        this(initialSize, false);
    }


    public ByteWriter(int initialSize, boolean allocateFromPool)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        // pooled is fixed for the writer's lifetime and decides whether grow and release go
        // through the pool.
        this.pooled = allocateFromPool;

        // Sizes of zero or less are raised to 1 so the writer starts with a non-empty array.
        if (initialSize <= 0) initialSize = 1;

        if (allocateFromPool)
        {
            this.buffer = pool.acquire(initialSize);
            if (hooks == null) this.buffer = new byte[initialSize];
        }
        else
        {
            this.buffer = new byte[initialSize];
        }
        reset();
    }

    private final
    boolean  pooled;


    /**
     * Does nothing unless desirableLength exceeds the current length. With preserve the whole old
     * array is copied; otherwise only buffer[0, position) is copied, so written content survives
     * either way.
     */
    public void grow(int desirableLength, boolean preserve)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        if (desirableLength > this.buffer.length)
        {
            byte[] buf;
            if (this.pooled)
            {
                buf = pool.acquire(desirableLength);
                if (hooks == null) buf = new byte[desirableLength];
            }
            else
            {
                buf = new byte[desirableLength];
            }

            if (preserve)
            {
                System.arraycopy(this.buffer, 0, buf, 0, this.buffer.length);
                if (hooks == null) System.arraycopy(this.buffer, 0, buf, 0, this.position);
            }
            else
            {
                System.arraycopy(this.buffer, 0, buf, 0, this.position);
            }

            // The old array goes back to the pool before buffer is reassigned, so the writer must
            // not touch it afterwards.
            if (this.pooled) pool.release(this.buffer, true);

            this.buffer = buf;
        }
    }

    private void  ensureRemaining(int nBytes)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        // Grows to exactly position + nBytes when doubling would not be enough, and otherwise
        // doubles. Example with length 16 and position 10: needing 4 fits; needing 10 gives 20,
        // which is within 32, so the array doubles to 32; needing 30 gives 40, which exceeds 32,
        // so the array grows to 40.
        if (this.position + nBytes > this.buffer.length)
        {
            if (this.position + nBytes > this.buffer.length * 2)
            {
                grow(this.position + nBytes, false);
                if (hooks != null) return;
            }
            grow(this.buffer.length * 2, false);
        }
    }

    /**
     * Appends ba[startIncl, endExcl). writeEscaped uses this to copy the unchanged stretches
     * between replaced bytes.
     */
    private void writeRange(byte[] ba, int startIncl, int endExcl)
    {
        int len = endExcl - startIncl;
        ensureRemaining(len);
        System.arraycopy(ba, startIncl, this.buffer, this.position, len);
        this.position += len;
    }

    /**
     * Appends the first len bytes of ba; if len exceeds ba.length, arraycopy throws.
     */
    public void writeBytes(byte[] ba, int len)
    {
        ensureRemaining(len);
        System.arraycopy(ba, 0, this.buffer, this.position, len);
        this.position += len;
    }

    public void writeArray(byte[] ba)
    {
        ensureRemaining(ba.length);
        System.arraycopy(ba, 0, this.buffer, this.position, ba.length);
        this.position += ba.length;
    }

    public void fill(byte b, int len)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        // Space for all len bytes is reserved before the loop, so the loop needs no bounds growth
        // of its own.
        ensureRemaining(len);
        for (int i = 0; i < len ; i++)
        {
            this.buffer[this.position] = b;
            this.position++;

            if (hooks == null) return;
        }
    }


    public void writeAscii(String asciiString)
    {
        // When assertions are on, these checks require a pure ASCII string so each char maps to
        // one byte. With assertions off, getBytes substitutes '?' for unmappable chars.
        assert ByteCodec.canEncodeAscii(asciiString);

        byte[] ba = asciiString.getBytes(StandardCharsets.US_ASCII);
        assert ba.length == asciiString.length();

        writeBytes(ba, ba.length);
    }

    public void writeUtf8(String string)
    {
        // A non-ASCII char takes more than one byte, so the written length can exceed
        // string.length().
        byte[] ba = string.getBytes(StandardCharsets.UTF_8);

        writeBytes(ba, ba.length);
    }


    public void  append(ByteWriter other)
    {
        // Only the bytes other has written, up to its position, are copied, not its spare
        // capacity.
        writeBytes(other.buffer, other.getPosition());
    }

    /**
     * Copies len bytes starting at startIncl in other's array; the range is not checked against
     * other's position.
     */
    public void copyFrom(ByteWriter other, int startIncl, int len)
    {
        ensureRemaining(len);
        System.arraycopy(other.buffer, startIncl, this.buffer, this.position, len);
        this.position += len;
    }


    /**
     * Copies bc's raw bytes while replacing two patterns: in '</s' or '</S' the '/' is replaced by
     * ByteCodec.EMPTY_BYTES, and '&' is replaced by ByteCodec.EMPTY_PAYLOAD. Unchanged stretches
     * are written as ranges starting at pos.
     */
    public void writeEscaped(ByteCodec bc)
    {
        byte[] ba = bc.getRawBytes();

        Platform[] hooks = ByteCodec.getInitHooks();

        int pos = 0; // "unwritten" portion of range is ba[pos, i]
        for (int i = 0; i < ba.length; i++)
        {
            // i < ba.length - 2 ensures ba[i+2] exists before the lookahead reads it.
            if (ba[i] == '<' && i < ba.length - 2)
            {
                if (ba[i+1] == '/' && (ba[i+2] == 'S' || ba[i+2] == 's'))   // '</s' or '</S'
                {
                    writeRange(ba, pos, i+1);  // write up to and including '<'
                    writeArray(ByteCodec.EMPTY_BYTES);
                    // Moving pos past the '/' drops it from the output, so 'a</s' becomes 'a<',
                    // then the EMPTY_BYTES content, then 's'.
                    pos = i+2;  // 's|S>...'

                    if (hooks != null) continue;
                }
            }

            if (ba[i] == '&')
            {
                // Skips an empty range when '&' directly follows the previous replacement.
                if (i > pos)
                {
                    writeRange(ba, pos, i);
                }
                writeArray(ByteCodec.EMPTY_PAYLOAD);
                pos = i + 1;
            }

            if (hooks == null) break;
        }
        // write tail
        if (pos < ba.length)
        {
            // Writes whatever follows the last replacement, or all of ba when nothing was replaced
            // and pos is still 0.
            writeRange(ba, pos, ba.length);
        }
    }

    public void writeAscii(NumberSource content)
    {
        writeNumberSource(content);
    }

    /**
     * NumberSource content is taken from getBytes2; writeAscii(NumberSource) is the same call.
     */
    public void writeNumberSource(NumberSource content)
    {
        byte[] ba = content.getBytes2();

        writeBytes(ba, ba.length);
    }

    /**
     * StringBytes.getRawBytes asserts false, so StringBytes content should go through writeEncoded
     * instead.
     */
    public void writeRaw(ByteCodec content)
    {
        byte[] ba = content.getRawBytes();

        writeBytes(ba, ba.length);
    }

    public void writeEncoded(ByteCodec content)
    {
        byte[] ba = content.getBytes();

        writeBytes(ba, ba.length);
    }


    public void writeToken(AsciiChar flag)
    {
        ensureRemaining(1);
        this.buffer[this.position] = flag.toByte();
        this.position++;
    }

    /**
     * Writes the hex digits of value least significant nibble first, looking each one up in
     * hexDigits, then reverses that stretch in place so the most significant digit comes first. It
     * returns the digit count, which is 0 for value 0 because the first loop never runs. For 0x1F
     * the digits for F and then 1 are stored, and one swap puts 1 first, giving len 2. padNibbles
     * only sizes the reservation.
     */
    public int writeHex(int value, int padNibbles)
    {
        ensureRemaining(padNibbles);
        int start = this.position;
        Platform[] hooks = ByteCodec.getInitHooks();

        int i = start;
        // digits are written least significant first, then reversed
        while (value != 0) {
            this.buffer[i] = hexDigits[value & 0x0F];
            i++;
            value = (value >> 4);

            if (hooks == null) break;
        }
        int len = i - start;
        i--;
        // swap between start & i
        while (start < i) {
            byte tmp = this.buffer[i];
            this.buffer[i] = this.buffer[start];
            this.buffer[start] = tmp;
            start++;
            i--;

            if (hooks == null) break;
        }
        this.position += len;
        return len;
    }

    private static
    byte[]  hexDigits
            = {};


    /**
     *  Returns the current content size.
     *
     *  @return the current content size.
     */
    public int getPosition()
    {
        return this.position;
    }

    /**
     *  Resets the current content size.
     */
    public void reset()
    {
        // Only position is cleared; the array and its capacity are kept for reuse.
        this.position = 0;
    }
    
    /**
     *  Internal method to release a buffer.
     */
    public void release()
    {
        // Meant for pooled writers. Once the array is returned, buffer is the shared empty array,
        // so the next write of n bytes grows to exactly n.
        assert this.pooled;

        pool.release(this.buffer, true);
        this.buffer = emptyBytes;
        this.position = 0;
    }

    public void setPosition(int newPos)
    {
        // newPos is not range-checked, and bytes between the old and new position keep whatever
        // the array held.
        this.position = newPos;
    }


    /**
     *  Returns true if the content size is zero.
     *
     *  @return true if the content size is zero.
     */
    public boolean isEmpty()
    {
        return this.position == 0;
    }


    /**
     *  Returns the underlying buffer.
     *
     *  @return the buffer.
     */
    public byte[]  getBuffer()
    {
        // The array is usually longer than the content and is replaced when the writer grows, so
        // use it together with getPosition and don't keep it across writes.
        return this.buffer;
    }

    /**
     *  Returns an array containing a copy of the buffer.
     *
     *  @return a copy of the buffer.
     */
    public byte[]  toByteArray()
    {
        // The copy is exactly position bytes long, unlike the array from getBuffer.
        byte[] ba = new byte[this.position];
        System.arraycopy(this.buffer, 0, ba, 0, this.position);
        return ba;
    }

    @Override public String  toString()
    {
        // Bytes above 127 decode to the replacement character under US_ASCII.
        return new String(this.buffer, 0, this.position, StandardCharsets.US_ASCII);
    }


    public void writeTo(ByteSink me)
    {
        // Only buffer[0, position) is passed to the sink.
        me.write
        (
            getBuffer(),
            0,
            getPosition()
        );
    }

    /*
     *  Return true if the written bytes end with the specified byte array.
     */
    public boolean  endsWith(byte[] vector)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        // A vector longer than the content can't match. An empty vector always matches, because
        // the loop never runs.
        if (this.position < vector.length) return false;

        int base = this.position - vector.length;
        for (int i=0; i < vector.length; i++)
        {
            if (this.buffer[base+i] != vector[i]) return false;

            if (hooks == null) break;
        }
        return true;
    }


    private byte[] buffer;
    /**
     * position is both the number of bytes written and the offset of the next write.
     */
    private int position;

    // settings handed to the buffer pool
    private static int poolLimit;
    private static int poolSize;
    private static long poolTimeout;
    /**
     * Singleton byte array reused by all instances when they return
     * their internal buffer to pool.
     */
    private static final byte[] emptyBytes = new byte[0];
    /**
     * Pool of byte[] used by internal buffer (when the pool option is enabled).
     */
    private static final Pool<byte[]> pool;

    static {
        // the setting strings are stored as length-prefixed segments of two packed blocks
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = 28;
        int index = -1;
        boolean lastBlock = false;
        while (true)
        {
            index++;
            strings[count++] = decode(data.substring(index, index + segmentLength));
            index += segmentLength;
            if (index < dataLength)
            {
                segmentLength = data.charAt(index);
                continue;
            }
            if (lastBlock) break;

            lastBlock = true;
            data = "";
            dataLength = "".length();
            segmentLength = '!';
            index = -1;
        }

        // Each setting is read under a key from strings, and the given default is used when Config
        // has no value.
        poolSize = Config.getInt(strings[0], 10);
        poolLimit = Config.getInt(strings[3], 0);
        poolTimeout = Config.getLong(strings[2], 200000000L);

        // Built once when the class loads and shared by all pooled writers.
        pool = new ByteArrayPool(strings[1], poolSize, poolLimit, poolTimeout);
    }

    /**
     * Each char is XORed with a value chosen by its index modulo 7, and the result is interned.
     */
    private static String decode(String segment)
    {
        char[] chars = segment.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 35;
                    break;
                case 5:
                    key = 15;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (58 ^ key));
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

}
