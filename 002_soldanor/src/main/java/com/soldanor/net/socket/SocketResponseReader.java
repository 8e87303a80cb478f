/*
 * Reads a server's first response from a blocking socket channel and takes from it a pair of
 * addresses and ports, in one of two forms: a fixed binary header (first byte 13) or a text line
 * of space-separated tokens ending in CR LF. readAddress schedules a ReaderCallback with the
 * timeout and does the first fill. It then sends the buffer to one of the two parsers by its first
 * byte, and in every case moves the read buffer into pendingBuffer. getBuffer can then hand any
 * bytes after the response to the caller, or release the holder. Both parsers share one
 * ByteBuffer, switch it from filling to reading with flip, and log through a per-instance
 * ResponseSink. Message texts come from a table of string constants that is decoded lazily.
 */
package com.soldanor.net.socket;

import com.soldanor.net.channel.ByteBufferHolder;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.LineToken;
import com.soldanor.reflect.ParseException;
import com.soldanor.reflect.Resolver;
import com.soldanor.reflect.log.ResponseSink;
import com.soldanor.reflect.log.SocketFactory;
import com.soldanor.threading.Scheduler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class SocketResponseReader {

    /**
     * Expected leading bytes of the binary header; parseBinaryResponse compares them one by one
     * against the first 12 header bytes.
     */
    private static final byte[] RESPONSE_PREFIX;

    /**
     * Size of the fixed binary header: 12 prefix bytes, a version/command byte at index 12, a
     * family byte at 13, and a big-endian payload length in bytes 14 and 15.
     */
    private static final int HEADER_SIZE = 16;

    /** The maximum length of a text response line. */
    private static final int MAX_LINE_LENGTH = 120;

    /**
     * Passed to AsciiLine.resolve to turn text address tokens into InetAddress values;
     * parseAddress turns its UnknownHostException into ProtocolException.
     */
    private static final Resolver<InetAddress, UnknownHostException> RESOLVER;

    /**
     * Builds each instance's ResponseSink from the constructor's config argument; set in the
     * static initializer after the string table exists.
     */
    private static final SocketFactory FACTORY;

    /**
     * Static, so one scheduler serves every instance; readAddress schedules one ReaderCallback on
     * it per call.
     */
    private static Scheduler scheduler;

    /** Encoded string constants, decoded on demand by {@link #decodeString(int, int)}. */
    private static final String[] encodedStrings;

    /**
     * Cache parallel to encodedStrings, filled by decodeString; a null slot means that constant
     * has not been decoded yet.
     */
    private static final String[] decodedStrings;

    /**
     * Also returned by the static getChannel accessor to code in this package.
     */
    private final SocketChannel channel;

    /**
     * Owned by this reader only until readAddress finishes, then null; volatile, so a thread
     * reading it through getReadBuffer sees the latest assignment, including that null.
     */
    private volatile ByteBufferHolder readBuffer;

    /**
     * Receives the debug, info and warn messages from both parsers; made by FACTORY, not taken
     * from the caller directly.
     */
    private final ResponseSink sink;

    /**
     * Holds the buffer after readAddress, positioned just past the consumed response, until
     * getBuffer hands it over or close releases it.
     */
    private ByteBufferHolder pendingBuffer;

    /**
     * Blocking mode makes each fill wait until data arrives instead of returning empty; the limit
     * of MAX_LINE_LENGTH bounds how many bytes all fills together can store.
     */
    public SocketResponseReader(SocketChannel channel, ResponseSink config) throws IOException {
        this.channel = channel;
        this.sink = FACTORY.create(config);
        channel.configureBlocking(true);
        this.readBuffer = ByteBufferHolder.allocate(MAX_LINE_LENGTH, 0);
        this.readBuffer.buffer().limit(MAX_LINE_LENGTH);
        this.pendingBuffer = null;
    }

    /**
     * Keeps no state to reset, so calling it has no effect.
     */
    public void reset() {
    }

    /**
     * Reads and parses a server response.
     * 
     * @param timeoutMillis
     *            The timeout for the read operation, in milliseconds.
     * @return The address reported for the server, if any
     * @throws ProtocolException
     *             If a protocol error occurs
     * @throws IOException
     *             If the read operation fails
     */
    public ServerAddress readAddress(long timeoutMillis) throws IOException, ProtocolException, ResponseException {
        // readAddress may run only once per instance: its finally block nulls readBuffer, so a
        // second call fails this assertion when assertions are enabled.
        assert(this.readBuffer != null && this.pendingBuffer == null);
        ByteBuffer buffer = this.readBuffer.buffer();
        // The callback is scheduled before the first blocking read, so timeoutMillis counts from
        // here; nothing in this method cancels it.
        scheduler.schedule(new ReaderCallback(this), timeoutMillis);
        // One fill guarantees at least one byte at index 0, because fill throws at end of stream;
        // the dispatch below needs that byte.
        this.fill(buffer);
        assert(buffer.position() >= 1);
        try {
            // Byte 13 (CR) at index 0 selects the binary parser; any other first byte starts a
            // text line. A response whose first byte is a letter goes to parseTextResponse.
            if (buffer.get(0) != 13) return this.parseTextResponse(buffer);
            return this.parseBinaryResponse(buffer);
        }
        finally {
            // Runs on success and on every exception, so afterwards pendingBuffer always holds the
            // buffer and readBuffer is null; getBuffer and close rely on this.
            this.pendingBuffer = this.readBuffer;
            this.readBuffer = null;
        }
    }

    /**
     * Adds bytes from the blocking channel at the buffer's current position. End of stream (-1)
     * becomes an IOException, so callers never see an empty read as success.
     */
    private void fill(ByteBuffer buffer) throws IOException, ResponseException {
        int read = this.channel.read(buffer);
        if (read == -1) {
            throw new IOException(decodeString(-29498, 9510));
        }
        // A read of 0 would mean no space was left in the buffer; the assertion treats that as a
        // broken precondition.
        assert(read != 0);
    }

    private ServerAddress parseBinaryResponse(ByteBuffer buffer) throws IOException, ProtocolException, ResponseException {
        int flags = ProtocolConstants.binaryFlags();
        // Reads until all 16 header bytes are present, since one read may return fewer. When flags
        // is nonzero only one extra fill is done.
        while (buffer.position() < HEADER_SIZE) {
            this.fill(buffer);
            if (flags != 0) break;
        }
        // Switches to reading: position 0 and limit at the last byte received, so readBytes starts
        // at the header.
        buffer.flip();
        // The header's index in the backing array must be taken before readBytes advances the
        // position; every header index below adds it.
        int headerOffset = this.getArrayOffset(buffer);
        byte[] header = this.readBytes(buffer, HEADER_SIZE);
        assert(RESPONSE_PREFIX.length == 12);
        int index = 0;
        // Compares the 12 prefix bytes and throws at the first mismatch; when flags is nonzero the
        // loop stops after index 0.
        while (index < 12) {
            if (header[headerOffset + index] != RESPONSE_PREFIX[index]) {
                throw new ProtocolException(decodeString(-29448, 27228));
            }
            ++index;
            if (flags != 0) break;
        }
        // The high nibble of byte 12 must be 2 and its low nibble at most 1. For example 0x21 and
        // 0x20 pass, while 0x11 and 0x22 throw.
        if ((header[headerOffset + 12] & 240) != 32) throw new ProtocolException(decodeString(-29465, -17366));
        if ((header[headerOffset + 12] & 15) > 1) {
            throw new ProtocolException(decodeString(-29472, 11866));
        }
        // The family byte may have a high nibble up to 3 and a low nibble up to 2, so 0x11 and
        // 0x21 pass while 0x41 and 0x13 throw, both with the same message.
        if ((header[headerOffset + 13] & 240) > 48) {
            throw new ProtocolException(decodeString(-29497, -22836));
        }
        if ((header[headerOffset + 13] & 15) > 2) {
            throw new ProtocolException(decodeString(-29497, -22836));
        }
        // Payload length after the 16-byte header, big-endian; bytes 0x00 0x0C give 12.
        int length = this.readUnsignedShort(header, headerOffset + 14);
        boolean ipv4;
        boolean ipv6;
        // Decides which addresses to read. A low nibble of 0 in byte 12 reads none. Family 0x11
        // reads two 4-byte addresses and two ports and needs length of at least 12 (4+4+2+2).
        // Family 0x21 reads two 16-byte addresses and two ports and needs at least 36 (16+16+2+2).
        // Any other family reads none and logs a warning if it is nonzero. When flags is nonzero,
        // the low-nibble-0 case still goes on to the family tests.
        format: {
            if ((header[headerOffset + 12] & 15) == 0) {
                ipv4 = false;
                ipv6 = false;
                this.sink.debug(decodeString(-29499, -2252));
                if (flags == 0) break format;
            }
            if (header[headerOffset + 13] == 17) {
                ipv4 = true;
                ipv6 = false;
                if (length < 12) throw new ProtocolException(decodeString(-29444, 27399));
                break format;
            }
            if (header[headerOffset + 13] == 33) {
                ipv4 = false;
                ipv6 = true;
                if (length < 36) throw new ProtocolException(decodeString(-29457, 18829));
                break format;
            }
            ipv4 = false;
            ipv6 = false;
            if (header[headerOffset + 13] != 0) {
                this.sink.warn(decodeString(-29452, 25459));
                if (flags == 0) break format;
            }
            this.sink.info(decodeString(-29445, 6155));
        }
        // With no address to read, the payload is skipped. If it reaches past the bytes on hand,
        // those bytes are counted off and the buffer is refilled from index 0. For example, length
        // 20 with 4 bytes remaining leaves 16 to skip after the refill. Bytes after the payload
        // stay in the buffer for getBuffer.
        if (!(ipv4 || ipv6)) {
            // No address to read: skip the payload
            while (length > 0) {
                if (length > buffer.remaining()) {
                    length -= buffer.remaining();
                    buffer.clear();
                    this.fill(buffer);
                    buffer.flip();
                    if (flags == 0) continue;
                }
                buffer.position(buffer.position() + length);
                return null;
            }
            return null;
        }
        // The whole payload must fit in the buffer at once, because it is read in one piece below;
        // a larger length throws before any more reading.
        if (length > buffer.capacity()) {
            throw new ProtocolException("Header length exceeds the read buffer size: " + length);
        }
        // If part of the payload has not arrived, compact moves the unread bytes to index 0 and
        // fills until at least length bytes are present, then flip returns to reading. With flags
        // nonzero only one fill is done.
        if (buffer.remaining() < length) {
            buffer.compact();
            while (buffer.position() < length) {
                this.fill(buffer);
                if (flags != 0) break;
            }
            buffer.flip();
        }
        // For an array-backed buffer, data is the whole backing array, so every payload index
        // below adds dataOffset.
        int dataOffset = this.getArrayOffset(buffer);
        byte[] data = this.readBytes(buffer, length);
        InetAddress address;
        InetAddress secondAddress;
        int port;
        int secondPort;
        addresses: {
            // IPv4 layout: first address at offsets 0 to 3, second at 4 to 7, first port at 8 and
            // second port at 10, each relative to dataOffset.
            if (ipv4) {
                byte[] ip = new byte[4];
                System.arraycopy(data, dataOffset, ip, 0, 4);
                address = toAddress(ip, ipv4, ipv6);
                System.arraycopy(data, dataOffset + 4, ip, 0, 4);
                secondAddress = toAddress(ip, ipv4, ipv6);
                port = this.readUnsignedShort(data, dataOffset + 8);
                secondPort = this.readUnsignedShort(data, dataOffset + 10);
                if (flags == 0) break addresses;
            }
            // IPv6 layout: first address at offsets 0 to 15, second at 16 to 31, ports at 32 and
            // 34.
            assert(ipv6);
            byte[] ip = new byte[16];
            System.arraycopy(data, dataOffset, ip, 0, 16);
            address = toAddress(ip, ipv4, ipv6);
            System.arraycopy(data, dataOffset + 16, ip, 0, 16);
            secondAddress = toAddress(ip, ipv4, ipv6);
            port = this.readUnsignedShort(data, dataOffset + 32);
            secondPort = this.readUnsignedShort(data, dataOffset + 34);
        }
        // The log text is built only when debug output is on, so no strings are built otherwise.
        if (this.sink.isDebugEnabled()) {
            String text = address.getHostAddress() + "" + port + decodeString(-29446, 2995) + secondAddress.getHostAddress() + "" + secondPort;
            this.sink.debug(decodeString(-29455, 30590) + text);
        }
        // Only the first address and first port are returned; the second pair appears only in the
        // debug message.
        return new ServerAddress(address, port);
    }

    /**
     * Uses InetAddress.getByAddress, which accepts 4- or 16-byte arrays and throws
     * UnknownHostException for other lengths. That exception, any RuntimeException and any Error
     * become ProtocolException with the cause attached, and checkAddress runs only on success.
     */
    private static InetAddress toAddress(byte[] ipBytes, boolean ipversion4, boolean ipversion6) throws ProtocolException {
        InetAddress result;
        try {
            result = InetAddress.getByAddress(ipBytes);
        }
        catch (UnknownHostException uh) {
            throw new ProtocolException(decodeString(-29464, -24766), uh);
        }
        catch (RuntimeException | Error e) {
            throw new ProtocolException(decodeString(-29442, -8863), e);
        }
        checkAddress(result, ipversion4, ipversion6);
        return result;
    }

    /** Performs no further checks on the resolved address. */
    private static void checkAddress(InetAddress address, boolean v4, boolean v6) throws ProtocolException {
    }

    /**
     * Joins two bytes big-endian; the masks 0xFF00 and 0xFF remove sign extension, so bytes 0x01
     * and 0xBB give 443 rather than a negative value.
     */
    private int readUnsignedShort(byte[] bytes, int offset) {
        return bytes[offset] << 8 & 65280 | bytes[offset + 1] & 255;
    }

    /**
     * For an array-backed buffer, the index in array() of the current position; for example
     * arrayOffset 0 and position 3 give 3. Otherwise 0, because readBytes then returns a new array
     * starting at index 0.
     */
    private final int getArrayOffset(ByteBuffer buffer) {
        return buffer.hasArray() ? buffer.arrayOffset() + buffer.position() : 0;
    }

    /**
     * Consumes the given number of bytes. When the buffer is backed by an array, the whole
     * backing array is returned and the data starts at the offset given by getArrayOffset.
     */
    private final byte[] readBytes(ByteBuffer buffer, int count) {
        // The array-backed path only advances the position and copies nothing; callers must index
        // with the offset taken before this call.
        if (buffer.hasArray()) {
            assert(count <= buffer.remaining());
            byte[] bytes = buffer.array();
            buffer.position(buffer.position() + count);
            return bytes;
        }
        // The non-array path copies exactly count bytes, which matches the offset of 0 from
        // getArrayOffset.
        byte[] bytes = new byte[count];
        buffer.get(bytes);
        return bytes;
    }

    private ServerAddress parseTextResponse(ByteBuffer buffer) throws IOException, ProtocolException, ResponseException {
        int flags = ProtocolConstants.textFlags();
        // Index of the LF byte (10) once found; the scan starts at 0 and covers only the bytes
        // received so far.
        int lineLength = 0;
        while (true) {
            int position = buffer.position();
            // Scans forward until LF or the end of the received bytes. Reaching MAX_LINE_LENGTH
            // first throws, so a full line with CR LF is at most 120 bytes: LF at index 119
            // passes, LF at 120 throws.
            while (lineLength < position && (buffer.get(lineLength) != 10 || flags == 0)) {
                ++lineLength;
                if (lineLength >= MAX_LINE_LENGTH) {
                    throw new ProtocolException(decodeString(-29466, 26084));
                }
                if (flags == 0) break;
            }
            // Without an LF, more data is read and the scan goes on from where it stopped instead
            // of starting again at index 0.
            if (lineLength >= position || flags == 0) {
                this.fill(buffer);
                if (flags != 0) continue;
            }
            break;
        }
        // Turns the LF index into a length that includes LF; LF at index 10 gives 11 bytes.
        ++lineLength;
        buffer.flip();
        int offset = this.getArrayOffset(buffer);
        byte[] bytes = this.readBytes(buffer, lineLength);
        // The byte before LF must be CR. The lineLength < 2 check comes first so the index cannot
        // point before the line; a lone LF throws here.
        if (lineLength < 2 || bytes[offset + lineLength - 2] != 13) {
            throw new ProtocolException(decodeString(-29454, -15279));
        }
        // Wraps the line without its CR LF, read as US-ASCII.
        AsciiLine line = AsciiLine.wrap(bytes, offset, lineLength - 2, StandardCharsets.US_ASCII);
        // A line containing this constant anywhere is rejected before it is split into tokens.
        if (line.indexOf(decodeString(-29500, -25920)) != -1) {
            throw new ProtocolException(decodeString(-29470, 28722));
        }
        LineToken tokens = line.split(" ");
        if (!tokens.hasNext()) {
            throw new ProtocolException(decodeString(-29449, 11711));
        }
        if (!tokens.next().contentEquals(decodeString(-29443, 22254))) {
            throw new ProtocolException(decodeString(-29450, -15555));
        }
        if (!tokens.hasNext()) {
            throw new ProtocolException(decodeString(-29450, -15555));
        }
        AsciiLine type = tokens.next();
        boolean ipv4;
        boolean ipv6;
        format: {
            // The type token sets the flags. The first constant sets ipv4 and the second sets
            // ipv6. The third sets neither, and returns null with an info message if no tokens
            // follow; otherwise the remaining tokens are still checked. Any other type throws.
            if (type.contentEquals(decodeString(-29502, -25904))) {
                ipv4 = true;
                ipv6 = false;
                if (flags != 0) break format;
            }
            if (type.contentEquals(decodeString(-29456, -14835))) {
                ipv4 = false;
                ipv6 = true;
                if (flags != 0) break format;
            }
            if (type.contentEquals(decodeString(-29460, 10811))) {
                ipv4 = false;
                ipv6 = false;
                if (!tokens.hasNext()) {
                    this.sink.info(decodeString(-29503, -31407));
                    return null;
                }
                break format;
            }
            throw new ProtocolException(decodeString(-29461, -5779));
        }
        if (!tokens.hasNext()) {
            throw new ProtocolException(decodeString(-29469, 25926));
        }
        // Both addresses are resolved and checked before the ports, so a bad address is reported
        // even when the ports are also bad.
        InetAddress address = this.parseAddress(tokens.next(), ipv4, ipv6);
        if (!tokens.hasNext()) {
            throw new ProtocolException(decodeString(-29458, -25783));
        }
        InetAddress secondAddress = this.parseAddress(tokens.next(), ipv4, ipv6);
        if (!tokens.hasNext()) {
            throw new ProtocolException(decodeString(-29458, -25783));
        }
        int port = this.parsePort(tokens.next());
        if (!tokens.hasNext()) {
            throw new ProtocolException(decodeString(-29458, -25783));
        }
        int secondPort = this.parsePort(tokens.next());
        // For the type that sets neither flag, the tokens are validated but no address is
        // returned.
        if (!(ipv4 || ipv6)) {
            this.sink.info(decodeString(-29503, -31407));
            return null;
        }
        if (this.sink.isDebugEnabled()) {
            String text = address.getHostAddress() + "" + port + decodeString(-29467, 11949) + secondAddress.getHostAddress()
                    + "" + secondPort;
            this.sink.debug(decodeString(-29453, 5501) + text);
        }
        // As in the binary path, only the first address and port are returned.
        return new ServerAddress(address, port);
    }

    private InetAddress parseAddress(AsciiLine text, boolean ipv4, boolean ipv6) throws ProtocolException {
        InetAddress address;
        if (text.length() == 0) {
            throw new ProtocolException(decodeString(-29451, -17861));
        }
        if (Character.digit(text.charAt(0), 16) == -1 && text.charAt(0) != ':') {
            throw new ProtocolException(decodeString(-29504, -24312));
        }
        try {
            // Resolution failures, runtime exceptions and errors all become ProtocolException with
            // the cause attached.
            address = text.resolve(RESOLVER);
        }
        catch (UnknownHostException e) {
            throw new ProtocolException(decodeString(-29471, -18826), e);
        }
        catch (RuntimeException | Error e) {
            throw new ProtocolException(decodeString(-29501, 9783), e);
        }
        checkAddress(address, ipv4, ipv6);
        return address;
    }

    /**
     * Accepts plain decimal with no sign and no leading zero: "0" passes, "08" and "-1" throw.
     */
    private int parsePort(AsciiLine text) throws ProtocolException {
        if (text.length() == 0) {
            throw new ProtocolException(decodeString(-29463, 18214));
        }
        if (!Character.isDigit(text.charAt(0))) {
            throw new ProtocolException(decodeString(-29468, 7314));
        }
        if (text.charAt(0) == '0' && text.length() > 1) {
            throw new ProtocolException(decodeString(-29468, 7314));
        }
        int port;
        try {
            // Parse failures become ProtocolException without the cause attached.
            port = text.parseInt();
        }
        catch (ParseException e) {
            throw new ProtocolException(decodeString(-29441, -23018));
        }
        // Values of 65535 and above throw, so accepted ports lie between 0 and 65534.
        if (port >= 65535) {
            throw new ProtocolException(decodeString(-29447, 1818));
        }
        return port;
    }

    /**
     * Returns any data this instance has read from the socket and that has not been processed.
     */
    public ByteBufferHolder getBuffer() {
        // Valid only after readAddress. If bytes remain after the parsed response, the holder
        // passes to the caller and this reader forgets it. Otherwise it is cleared and released
        // here and null is returned. Either way a second call fails the pendingBuffer assertion.
        assert(this.readBuffer == null);
        assert(this.pendingBuffer != null);
        if (this.pendingBuffer.buffer().hasRemaining()) {
            ByteBufferHolder pending = this.pendingBuffer;
            this.pendingBuffer = null;
            return pending;
        }
        this.pendingBuffer.clear();
        this.pendingBuffer.release();
        this.pendingBuffer = null;
        return null;
    }

    /**
     * Releases whichever holders this reader still owns. A holder handed out by getBuffer is no
     * longer referenced, so it is not released here. Nulling each field stops a repeated call from
     * releasing a holder twice.
     */
    public void close() {
        if (this.readBuffer != null) {
            this.readBuffer.release();
            this.readBuffer = null;
        }
        if (this.pendingBuffer != null) {
            this.pendingBuffer.release();
            this.pendingBuffer = null;
        }
    }

    /**
     * Package-level access to the current read buffer; it returns null once readAddress has
     * finished.
     */
    static ByteBufferHolder getReadBuffer(SocketResponseReader socketResponseReader) {
        return socketResponseReader.readBuffer;
    }

    /**
     * Package-level access to the channel given to the constructor.
     */
    static SocketChannel getChannel(SocketResponseReader socketResponseReader) {
        return socketResponseReader.channel;
    }

    /** Decodes and caches the string constant with the given id. */
    private static String decodeString(int id, int seed) {
        // XOR with a fixed constant, keeping the low 16 bits; the result indexes both tables and
        // must be below their length of 40.
        int index = (id ^ 0xffff8ce1) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // All low-byte values 0 to 254 have their own case, so the default applies only to
            // 255.
            switch (chars[0] & 0xff) {
                case 0: base = 224; break;
                case 1: base = 34; break;
                case 2: base = 59; break;
                case 3: base = 232; break;
                case 4: base = 189; break;
                case 5: base = 113; break;
                case 6: base = 117; break;
                case 7: base = 54; break;
                case 8: base = 20; break;
                case 9: base = 138; break;
                case 10: base = 244; break;
                case 11: base = 185; break;
                case 12: base = 124; break;
                case 13: base = 120; break;
                case 14: base = 175; break;
                case 15: base = 78; break;
                case 16: base = 182; break;
                case 17: base = 118; break;
                case 18: base = 40; break;
                case 19: base = 53; break;
                case 20: base = 24; break;
                case 21: base = 129; break;
                case 22: base = 191; break;
                case 23: base = 212; break;
                case 24: base = 41; break;
                case 25: base = 116; break;
                case 26: base = 91; break;
                case 27: base = 128; break;
                case 28: base = 26; break;
                case 29: base = 73; break;
                case 30: base = 228; break;
                case 31: base = 110; break;
                case 32: base = 87; break;
                case 33: base = 155; break;
                case 34: base = 172; break;
                case 35: base = 12; break;
                case 36: base = 237; break;
                case 37: base = 131; break;
                case 38: base = 151; break;
                case 39: base = 27; break;
                case 40: base = 229; break;
                case 41: base = 254; break;
                case 42: base = 11; break;
                case 43: base = 106; break;
                case 44: base = 148; break;
                case 45: base = 162; break;
                case 46: base = 220; break;
                case 47: base = 145; break;
                case 48: base = 242; break;
                case 49: base = 192; break;
                case 50: base = 50; break;
                case 51: base = 253; break;
                case 52: base = 166; break;
                case 53: base = 33; break;
                case 54: base = 158; break;
                case 55: base = 82; break;
                case 56: base = 188; break;
                case 57: base = 104; break;
                case 58: base = 96; break;
                case 59: base = 233; break;
                case 60: base = 65; break;
                case 61: base = 203; break;
                case 62: base = 190; break;
                case 63: base = 119; break;
                case 64: base = 152; break;
                case 65: base = 77; break;
                case 66: base = 4; break;
                case 67: base = 218; break;
                case 68: base = 66; break;
                case 69: base = 60; break;
                case 70: base = 122; break;
                case 71: base = 204; break;
                case 72: base = 94; break;
                case 73: base = 72; break;
                case 74: base = 42; break;
                case 75: base = 159; break;
                case 76: base = 236; break;
                case 77: base = 58; break;
                case 78: base = 206; break;
                case 79: base = 3; break;
                case 80: base = 89; break;
                case 81: base = 217; break;
                case 82: base = 252; break;
                case 83: base = 173; break;
                case 84: base = 133; break;
                case 85: base = 239; break;
                case 86: base = 16; break;
                case 87: base = 15; break;
                case 88: base = 108; break;
                case 89: base = 123; break;
                case 90: base = 90; break;
                case 91: base = 179; break;
                case 92: base = 181; break;
                case 93: base = 202; break;
                case 94: base = 169; break;
                case 95: base = 19; break;
                case 96: base = 18; break;
                case 97: base = 2; break;
                case 98: base = 235; break;
                case 99: base = 31; break;
                case 100: base = 14; break;
                case 101: base = 205; break;
                case 102: base = 71; break;
                case 103: base = 234; break;
                case 104: base = 140; break;
                case 105: base = 37; break;
                case 106: base = 146; break;
                case 107: base = 98; break;
                case 108: base = 13; break;
                case 109: base = 141; break;
                case 110: base = 201; break;
                case 111: base = 39; break;
                case 112: base = 92; break;
                case 113: base = 35; break;
                case 114: base = 56; break;
                case 115: base = 184; break;
                case 116: base = 246; break;
                case 117: base = 170; break;
                case 118: base = 247; break;
                case 119: base = 207; break;
                case 120: base = 221; break;
                case 121: base = 83; break;
                case 122: base = 187; break;
                case 123: base = 135; break;
                case 124: base = 9; break;
                case 125: base = 144; break;
                case 126: base = 8; break;
                case 127: base = 21; break;
                case 128: base = 67; break;
                case 129: base = 196; break;
                case 130: base = 150; break;
                case 131: base = 167; break;
                case 132: base = 168; break;
                case 133: base = 251; break;
                case 134: base = 76; break;
                case 135: base = 109; break;
                case 136: base = 248; break;
                case 137: base = 103; break;
                case 138: base = 107; break;
                case 139: base = 69; break;
                case 140: base = 241; break;
                case 141: base = 114; break;
                case 142: base = 74; break;
                case 143: base = 222; break;
                case 144: base = 75; break;
                case 145: base = 136; break;
                case 146: base = 80; break;
                case 147: base = 45; break;
                case 148: base = 85; break;
                case 149: base = 84; break;
                case 150: base = 186; break;
                case 151: base = 121; break;
                case 152: base = 57; break;
                case 153: base = 93; break;
                case 154: base = 174; break;
                case 155: base = 47; break;
                case 156: base = 29; break;
                case 157: base = 127; break;
                case 158: base = 101; break;
                case 159: base = 243; break;
                case 160: base = 105; break;
                case 161: base = 6; break;
                case 162: base = 111; break;
                case 163: base = 250; break;
                case 164: base = 46; break;
                case 165: base = 245; break;
                case 166: base = 149; break;
                case 167: base = 38; break;
                case 168: base = 79; break;
                case 169: base = 180; break;
                case 170: base = 161; break;
                case 171: base = 49; break;
                case 172: base = 0; break;
                case 173: base = 126; break;
                case 174: base = 142; break;
                case 175: base = 226; break;
                case 176: base = 215; break;
                case 177: base = 28; break;
                case 178: base = 43; break;
                case 179: base = 125; break;
                case 180: base = 156; break;
                case 181: base = 164; break;
                case 182: base = 102; break;
                case 183: base = 132; break;
                case 184: base = 200; break;
                case 185: base = 68; break;
                case 186: base = 64; break;
                case 187: base = 1; break;
                case 188: base = 230; break;
                case 189: base = 5; break;
                case 190: base = 30; break;
                case 191: base = 255; break;
                case 192: base = 17; break;
                case 193: base = 210; break;
                case 194: base = 160; break;
                case 195: base = 183; break;
                case 196: base = 143; break;
                case 197: base = 97; break;
                case 198: base = 99; break;
                case 199: base = 139; break;
                case 200: base = 193; break;
                case 201: base = 62; break;
                case 202: base = 231; break;
                case 203: base = 223; break;
                case 204: base = 176; break;
                case 205: base = 178; break;
                case 206: base = 157; break;
                case 207: base = 61; break;
                case 208: base = 52; break;
                case 209: base = 198; break;
                case 210: base = 199; break;
                case 211: base = 86; break;
                case 212: base = 177; break;
                case 213: base = 70; break;
                case 214: base = 22; break;
                case 215: base = 100; break;
                case 216: base = 171; break;
                case 217: base = 130; break;
                case 218: base = 165; break;
                case 219: base = 195; break;
                case 220: base = 7; break;
                case 221: base = 10; break;
                case 222: base = 214; break;
                case 223: base = 153; break;
                case 224: base = 55; break;
                case 225: base = 240; break;
                case 226: base = 63; break;
                case 227: base = 197; break;
                case 228: base = 44; break;
                case 229: base = 225; break;
                case 230: base = 134; break;
                case 231: base = 249; break;
                case 232: base = 213; break;
                case 233: base = 209; break;
                case 234: base = 25; break;
                case 235: base = 23; break;
                case 236: base = 219; break;
                case 237: base = 208; break;
                case 238: base = 194; break;
                case 239: base = 115; break;
                case 240: base = 163; break;
                case 241: base = 51; break;
                case 242: base = 95; break;
                case 243: base = 48; break;
                case 244: base = 137; break;
                case 245: base = 88; break;
                case 246: base = 154; break;
                case 247: base = 147; break;
                case 248: base = 36; break;
                case 249: base = 216; break;
                case 250: base = 238; break;
                case 251: base = 112; break;
                case 252: base = 227; break;
                case 253: base = 81; break;
                case 254: base = 32; break;
                default: base = 211; break;
            }
            // Subtraction kept in 0 to 255: a seed low byte of 10 with base 20 gives -10, and
            // adding 256 makes it 246.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Each character is XORed with the key for its parity. That key is then rotated right
            // by 3 within 8 bits and XORed with the decoded character. Each output therefore
            // depends on all earlier characters of the same parity; for example key 0x01 rotates
            // to 0x20 before the XOR.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning and caching mean later calls with the same id return the same String
            // without decoding it again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    static {
        // Builds the table of encoded string constants
        String[] strings = new String[40];
        // Builds the encoded table from two data strings. In each, a length character comes before
        // every chunk, except the first chunk, whose length is preset. Every character of a chunk
        // is XORed with the key combined with a mask that cycles through 7 values. Each chunk
        // becomes one table entry.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0019';
        int offset = -1;
        int key = 114;
        boolean lastPart = false;
        while (true) {
            // offset starts at -1, so the first chunk begins at 0; later, the pre-increment steps
            // over the length character that offset points to.
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 89; break;
                    case 1: mask = 20; break;
                    case 2: mask = 12; break;
                    case 3: mask = 24; break;
                    case 4: mask = 13; break;
                    case 5: mask = 115; break;
                    default: mask = 86; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // After a chunk, offset points at the next length character; when it passes the end of
            // the data, this data string is finished.
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second data string with its own first chunk length and key; lastPart
            // ends the loop after it.
            data = "";
            dataLength = data.length();
            chunkLength = '\u0015';
            offset = -1;
            key = 119;
            lastPart = true;
        }
        // Both tables must be set before the decodeString calls below, because decodeString reads
        // them.
        encodedStrings = strings;
        decodedStrings = new String[40];
        // FACTORY and scheduler are built from decoded names, so they must come after the tables;
        // the constructor and readAddress then use them.
        FACTORY = ResponseSink.getFactory(decodeString(-29462, 689));
        scheduler = new Scheduler(decodeString(-29459, 4579));
        RESPONSE_PREFIX = new byte[]{};
        RESOLVER = new HostResolver();
    }

}
