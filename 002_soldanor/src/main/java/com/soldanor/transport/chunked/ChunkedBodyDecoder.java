/*
 * Decodes an HTTP chunked transfer body into characters appended to a caller-supplied
 * StringBuilder, keeping the output within a character budget. The constructor fixes the charset
 * and content context from the request state, and init must follow to attach the output and
 * limits. After that, decode is called repeatedly on incoming byte ranges: each call consumes at
 * most one chunk and returns the index after it, or returns -1 and keeps the incomplete bytes as
 * leftover for the next call. Complete chunks go to writeChunk, which either converts them at once
 * or collects them until the terminating zero chunk, decompressing through selectDecoder and
 * inflate when the context asks for it. checkLimit guards each growth step and raises a
 * ResponseException once the budget is passed.
 */
package com.soldanor.transport.chunked;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.Converter;
import com.soldanor.codec.ReusableByteStream;
import com.soldanor.reflect.logging.ResponseSink;
import com.soldanor.transport.http.RequestState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * State carries across decode calls and is never reset, so one instance follows a single body from
 * init to its terminating chunk.
 */
public final class ChunkedBodyDecoder
{
	/**
	 * Resolves the charsets that are not handled directly.
	 */
	private static Converter<Charset> charsetResolver = new CharsetConverter();
	/**
	 * Null when the request has no content context; a non-null context sends writeChunk down the
	 * buffered path and marks sizes as encoded in checkLimit.
	 */
	private final RequestContext context;

	private final Charset charset;
	private final ResponseSink log;
	/**
	 * Passed to every exception raised here, and compared by reference against table strings to
	 * choose between status codes.
	 */
	private final String target;
	/**
	 * Output budget in characters; checkLimit converts the unused part to bytes with bytesPerChar.
	 */
	private int maxChars;
	/**
	 * Worst-case encoded bytes per character, at least 1; a value of 1 with no context enables the
	 * direct conversion path in writeChunk.
	 */
	private int bytesPerChar;

	/**
	 * Declared body length from init, or -1 when unknown; decode overwrites it with the output
	 * length on the terminating chunk, and isDone reports it.
	 */
	private int contentLength;
	private StringBuilder output;
	/**
	 * Created lazily on the first chunk that must be collected, then reused until the body ends.
	 */
	private ReusableByteStream byteBuffer;

	/**
	 * Bytes of an incomplete chunk kept from the last decode call and prepended on the next one;
	 * null when nothing is pending.
	 */
	private byte[] leftover;

	public ChunkedBodyDecoder
		( RequestState requestState
		, String target)
	throws DecodeException, ResponseException
	{
		this.context = requestState.getContext();
		AsciiLine encoding = null;
		try
		{
			// A LookupException is rethrown as a DecodeException for this target, with the lookup
			// message appended.
			encoding = requestState.getCharset();
		}
		catch (LookupException sx)
		{
			throw new DecodeException(target, decryptString(-21752, -9118) + sx.getMessage());
		}
		assert encoding != null;
		// The three common charsets are matched by reference to the RequestState constants and
		// mapped straight to StandardCharsets. Any other name goes through charsetResolver, and a
		// null result is rejected with status 501.
		if (encoding == RequestState.ISO_8859_1)
		{
			this.charset = StandardCharsets.ISO_8859_1;
		}
		else if (encoding == RequestState.US_ASCII)
		{
			this.charset = StandardCharsets.US_ASCII;
		}
		else if (encoding == RequestState.UTF_8)
		{
			this.charset = StandardCharsets.UTF_8;
		}
		else
		{
			this.charset = encoding.convert(charsetResolver);
			if (charset == null)
			{
				throw new ResponseException(target, 501, decryptString(-21740, -317), decryptString(-21744, 21840) + encoding.abbreviate(100));
			}
		}

		this.target = target;
		this.log = requestState.log;
	}

	public void init
		( StringBuilder output
		, long contentLength
		, int maxChars)
	throws ResponseException
	{
		this.output = output;
		this.maxChars = maxChars;
		// maxBytesPerChar is rounded up to a whole byte count. For example, 3.0 for UTF-8 gives 3,
		// while single-byte charsets report 1.0 and give 1.
		float len = this.charset.newEncoder().maxBytesPerChar();
		this.bytesPerChar = len > 1 ? (int)Math.ceil(len) : 1;

		// A declared length is checked against the budget before any data arrives, so an oversized
		// body fails at once; -1 skips the check.
		if (contentLength != -1)
		{
			checkLimit(contentLength, this.context != null);
		}
		// A value of -1 survives the narrowing cast and keeps meaning unknown.
		this.contentLength = (int)contentLength;
	}

	/**
	 * True once a length is known: right after init with a declared length, or after decode has
	 * handled the terminating zero-size chunk.
	 */
	public boolean isDone()
	{
		return this.contentLength != -1;
	}

	/**
	 * Returns the pending incomplete bytes, or null. When the leftover path in decode last
	 * returned -1, this is the whole concatenated array built there.
	 */
	public byte []getLeftover()
	{
		return this.leftover;
	}

	/**
	 * Finds the first CRLF pair at or after begIdx and returns the index just past its LF, or
	 * begIdx when none ends before endIdx. A hit is always at least begIdx + 2, so begIdx can
	 * double as the not-found marker. For example, on '1A\r\n' scanned from 0 the CR sits at 2 and
	 * the LF at 3, so 4 is returned.
	 */
	private int findLineEnd
		( final byte[] buffer
		, int begIdx
		, final int endIdx)
	{
		assert begIdx < endIdx;
		
		for (int next = begIdx + 1; next < endIdx; next++)
		{
			if (buffer[next - 1] == '\r' && buffer[next] == '\n')
			{
				return next + 1;
			}
		}
		return begIdx;
	}

	/**
	 * Parses the size line between begIdx and endIdx, which excludes the CRLF. Anything from the
	 * first ';' onward is dropped as a chunk extension before hex parsing, so '1a;x=y' yields 26.
	 * A malformed size becomes a DecodeException, and a valid size is checked against the budget
	 * before being narrowed to int.
	 */
	private int readChunkSize
		( final byte[] buffer
		, final int begIdx
		, final int endIdx)
	throws ResponseException, DecodeException
	{
		assert begIdx <= endIdx;
		
		String line = new String(buffer, begIdx, endIdx - begIdx, StandardCharsets.US_ASCII);
		int extIdx = line.indexOf(';');
		if (extIdx != -1)
		{
			line = line.substring(0, extIdx);
		}
		long chunkLength;
		try
		{
			chunkLength = Long.parseLong(line, 16);
		}
		catch (NumberFormatException nfe)
		{
			throw new DecodeException(this.target, true, decryptString(-21739, 1279) + nfe.toString() );
		}
		this.checkLimit(chunkLength, this.context != null);
		return (int)chunkLength;
	}

	/**
	 * Skips trailer lines after the zero-size chunk and returns the index past the first line that
	 * is just CRLF. For 'X: y\r\n\r\n' the first line ends 6 bytes in and is skipped; the next
	 * ends 2 bytes after that, so the scan returns 8. If any line is still incomplete, begIdx is
	 * returned and the caller treats the data as not yet complete.
	 */
	private int skipLineBreaks
		( final byte[] buffer
		, final int begIdx
		, final int endIdx)
	{
		int lineEnd;
		int startIdx = begIdx;
		do
		{
			lineEnd = this.findLineEnd(buffer, startIdx, endIdx);
			if (lineEnd == startIdx)
			{
				return begIdx;
			}
			if (lineEnd == startIdx + 2)
			{
				return lineEnd;
			}
			startIdx = lineEnd;
		} while (true);
	}

	/**
	 * Consumes at most one chunk from buffer[begIdx, endIdx) and returns the index just past it.
	 * It returns -1 when the range does not yet hold a whole chunk, and the bytes are then stored
	 * as leftover. Callers resume at the returned index; finishing allows buffer itself to be kept
	 * instead of copied.
	 */
	public int decode
		( final byte[] buffer
		, final int begIdx
		, final int endIdx
		, final boolean finishing)
	throws ResponseException, DecodeException
	{
		assert begIdx < endIdx;
		
		// Pending bytes are joined with the new range and parsed recursively, and the result is
		// mapped back to the caller's coordinates by subtracting shift. For example, with 5
		// leftover bytes, begIdx 10 and endIdx 30, dup holds 25 bytes and shift is -5, so a result
		// of 12 in dup becomes 17 in buffer.
		if (this.leftover != null)
		{
			int length = endIdx - begIdx;
			final byte[] dup = new byte[this.leftover.length + length];
			System.arraycopy(this.leftover, 0, dup, 0, this.leftover.length);
			System.arraycopy(buffer, begIdx, dup, this.leftover.length, endIdx - begIdx);
			final int shift = this.leftover.length - begIdx;
			assert endIdx + shift == dup.length;
			final byte[] previous = this.leftover;
			// Cleared before recursing so the inner call does not prepend it a second time. The
			// finally block restores it if the inner call throws, which leaves the decoder as it
			// was.
			this.leftover = null;
			boolean done = false;
			try
			{
				// finishing is true because dup belongs to this call alone, so on incomplete data
				// the inner call can keep dup itself as the new leftover.
				int lo = this.decode(dup, 0, dup.length, true);
				done = true;
				if (lo == -1)
				{
					return -1;
				}
				// The consumed end must lie beyond the old leftover bytes, since the leftover
				// alone did not hold a complete chunk.
				assert lo - shift > begIdx;
				return lo - shift;
			}
			finally
			{
				if (!done)
				{
					this.leftover = previous;
				}
			}
		}

		// Without a complete size line nothing can be parsed, and the range falls through to the
		// leftover handling below.
		final int lineEnd = this.findLineEnd(buffer, begIdx, endIdx);
		if (lineEnd != begIdx)
		{	
			assert begIdx + 2 <= lineEnd && lineEnd <= endIdx;
			
			int chunkLength = 0;
			// lineEnd - 2 keeps the CRLF out of the size text.
			chunkLength = this.readChunkSize(buffer, begIdx, lineEnd - 2);
			// A zero size marks the last chunk. Only once the trailers end does the method flush
			// collected data through writeChunk with done set, then record the output length in
			// contentLength so that isDone turns true.
			if (chunkLength == 0)
			{
				int lo = this.skipLineBreaks(buffer, lineEnd, endIdx);
				if (lo != lineEnd)
				{
					this.writeChunk(buffer, lineEnd, 0, true);
					this.contentLength = this.output.length();
					return lo;
				}
			}
			else if (chunkLength <= endIdx - (lineEnd + 2))
			{
				// The data and its trailing CRLF must both be in range. For '3\r\nabc\r\n' from 0,
				// lineEnd is 3, the 3 data bytes end at 6 and lo is 8; the search from 6 must find
				// CRLF exactly there, or the chunk is rejected.
				int lo = lineEnd + chunkLength + 2;
				if (this.findLineEnd(buffer, lineEnd + chunkLength, endIdx) != lo)
				{
					throw new DecodeException(this.target, true, decryptString(-21754, -14951) );
				}
				// The third argument of writeChunk is a byte count rather than an end index, so
				// chunkLength is passed unchanged.
				this.writeChunk(buffer, lineEnd, chunkLength, false);
				return lo;
			}
		}

		// incomplete data: keep it for the next call
		if (finishing)
		{
			// The recursive call passes dup from 0 to its end, so keeping the array itself keeps
			// exactly the pending bytes; any other caller gets a copy of just the range.
			this.leftover = buffer;
		}
		else
		{
			this.leftover = new byte[endIdx - begIdx];
			System.arraycopy(buffer, begIdx, this.leftover, 0, endIdx - begIdx);
		}
		return -1;
	}

	/**
	 * Handles one chunk of endIdx bytes starting at begIdx, where done marks the terminating call.
	 * On that call, any collected bytes are converted and appended, the output is checked against
	 * the budget, and it is cut back to its entry length if it overflowed.
	 */
	public void writeChunk
		( final byte[] buffer
		, final int begIdx
		, final int endIdx
		, final boolean done)
	throws ResponseException, DecodeException
	{
		// Saved so that the final limit check can undo what this call appended.
		final int baseLength = this.output.length();
		// With a single-byte charset and no context, each chunk converts on its own, because no
		// character can straddle a chunk boundary. This path returns before the final check below.
		if (this.bytesPerChar == 1 && this.context == null)
		{
			if (this.contentLength != -1)
			{
				this.output.ensureCapacity(this.contentLength);
			}
			if (this.contentLength == -1)
			{
				// Without a declared length, the projected total of current characters plus this
				// chunk's bytes is checked before appending.
				long len = this.output.length() + endIdx;
				this.checkLimit(len, this.context != null);
			}
			// The zero-length chunk sent on termination ends here.
			if (endIdx <= 0)
			{
				return;
			}
			if (this.log.isDebugEnabled())
			{
				this.log.debug(decryptString(-21741, 4615) + endIdx);
			}
			this.appendBytes(buffer, begIdx, endIdx);
			return;
		}
		// When nothing has been collected yet and the call is already done, the chunk is converted
		// directly, through selectDecoder when a context is present.
		if (this.byteBuffer == null && done)
		{
			if (this.context != null)
			{
				if (this.log.isDebugEnabled())
				{
					this.log.debug(decryptString(-21732, 23815) + endIdx);
				}
				DecodedSlice slice = this.selectDecoder(buffer, begIdx, endIdx, this.context);
				this.appendBytes(slice.getBuffer(), slice.getOffset(), slice.getLength());
			}
			else
			{
				if (this.log.isDebugEnabled())
				{
					this.log.debug(decryptString(-21756, 5556) + endIdx);
				}
				this.appendBytes(buffer, begIdx, endIdx);
			}
		}
		else
		{
			// Otherwise the bytes are collected so that multi-byte characters or compressed data
			// spanning chunks are converted in one piece on done.
			if (this.byteBuffer == null)
			{
				// Initial capacity is the declared length if known, else twice this chunk capped
				// at maxChars. For example, a first chunk of 4000 bytes with maxChars 6000 gives
				// 6000, and one of 1000 bytes gives 2000.
				if (this.contentLength != -1)
				{
					this.byteBuffer = new ReusableByteStream(this.contentLength);
				}
				else if (endIdx * 2L > this.maxChars)
				{
					this.byteBuffer = new ReusableByteStream(this.maxChars);
				}
				else
				{
					this.byteBuffer = new ReusableByteStream(endIdx * 2);
				}
			}
			// With the total length unknown, the collected size plus this chunk is checked before
			// writing.
			if (this.contentLength == -1)
			{
				long len = this.byteBuffer.size() + endIdx;
				this.checkLimit(len, this.context != null);
			}
			this.byteBuffer.write(buffer, begIdx, endIdx);
			if (this.context != null)
			{
				if (this.log.isDebugEnabled())
				{
					this.log.debug(decryptString(-21750, 31454) + endIdx);
				}
			}
			else
			{
				if (this.log.isDebugEnabled())
				{
					this.log.debug(decryptString(-21746, 8996) + endIdx);
				}
			}
			// On done the whole collected buffer, from 0 to its size, is converted, and it is
			// decompressed first when there is a context.
			if (done)
			{
				if (this.context != null)
				{
					DecodedSlice slice = this.selectDecoder(this.byteBuffer.getBuffer(), 0, this.byteBuffer.size(), this.context);
					this.appendBytes(slice.getBuffer(), slice.getOffset(), slice.getLength());
				}
				else
				{
					this.appendBytes(this.byteBuffer.getBuffer(), 0, this.byteBuffer.size());
				}
			}
		}
		if (done)
		{
			// checkLimit with zero extra bytes fails exactly when the output has already passed
			// maxChars, because remaining is then -1. For example, maxChars 100 with 120
			// characters now in the output throws here.
			boolean withinLimit = false;
			try
			{
				this.checkLimit(0L, false);
				withinLimit = true;
			}
			finally
			{
				// drop what was appended if the limit was exceeded
				if (!withinLimit)
				{
					this.output.setLength(baseLength);
				}
			}
		}
	}

	/**
	 * Chooses how the collected bytes are decoded, based on names in the context. A null or empty
	 * context, or one containing the first name checked, passes the bytes through unchanged. One
	 * containing either of the next two names goes to the gzip reader, and one containing only the
	 * fourth goes through RawInflateStream with a fresh Inflater. Anything else is logged and
	 * rejected.
	 */
	private DecodedSlice selectDecoder
		( final byte[] buffer
		, final int begIdx
		, final int endIdx
		, RequestContext context)
	throws ResponseException, DecodeException
	{
		if (context == null || context.isEmpty() || context.contains(decryptString(-21747, 1592)))
		{
			return new DecodedSlice(this, buffer, begIdx, endIdx);
		}
		else if (!context.contains(decryptString(-21751, 685)) && !context.contains(decryptString(-21760, 13664)))
		{
			if (context.contains(decryptString(-21758, -24378)))
			{
				return this.inflate(buffer, begIdx, endIdx, false);
			}
			else
			{
				AsciiLine type = context.getType();
				this.log.warn(
						decryptString(-21755, 22335) + type.abbreviate(100) + decryptString(-21745, 3859));
				// target is compared by reference. decryptString interns its results, so this
				// matches only when target is that same interned string, and status 415 is then
				// used instead of 501.
				if (this.target == decryptString(-21736, -13187))
				{
					throw new ResponseException(this.target, 415, decryptString(-21749, 13004), decryptString(-21731, 24862) + type.abbreviate(100));
				}
				else
				{
					throw new ResponseException(this.target, 501, decryptString(-21730, 8500), decryptString(-21748, 599) + type.abbreviate(100));
				}
			}
		}
		else
		{
			return this.inflate(buffer, begIdx, endIdx, true);
		}
	}

	/**
	 * Decompresses endIdx bytes starting at begIdx (endIdx is used as a length) into a new stream,
	 * reading in blocks the size of the input. The limit is checked before each write, counting a
	 * full block on top of what has been collected. Any IOException, including one from corrupt
	 * data, becomes a DecodeException, and try-with-resources closes the decompressor.
	 */
	private DecodedSlice inflate
		( final byte[] buffer
		, final int begIdx
		, final int endIdx
		, final boolean gzip)
	throws ResponseException, DecodeException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(buffer, begIdx, endIdx);
		byte[] tmp = new byte[endIdx];
		int read = 0;
		ReusableByteStream out = new ReusableByteStream(endIdx);
		try
		{
			try (InputStream decompressor = gzip ? new GZIPInputStream(in, endIdx) : new RawInflateStream(this, in, new Inflater(), endIdx)) {
				do
				{
					read = decompressor.read(tmp, 0, tmp.length);
					if (read == -1)
					{
						break;
					}
					this.checkLimit(out.size() + tmp.length, false);
					out.write(tmp, 0, read);
				} while (true);
			}
			return new DecodedSlice(this, out.getBuffer(), 0, out.size());
		}
		catch (IOException ioe)
		{
			throw new DecodeException(this.target, true, decryptString(-21753, 28033) + ioe.getMessage());
		}
	}

	private void appendBytes
		( byte[] buffer
		, int begIdx
		, int endIdx)
	{
		// The range is given as an offset and a length. String's constructor replaces malformed
		// input with the charset's replacement instead of throwing.
		this.output.append(new String(buffer, begIdx, endIdx, this.charset) );
	}

	/**
	 * Compares bytesToAdd with the unused budget in bytes, which is the remaining characters times
	 * bytesPerChar, or -1 once the output has passed maxChars. Encoded sizes get 100 bytes of
	 * slack. For example, maxChars 1000, 400 used and bytesPerChar 3 give 1800, so an encoded 1850
	 * becomes 1750 and passes.
	 */
	private void checkLimit
		( long bytesToAdd
		, boolean encoded)
	throws ResponseException
	{
		int used = this.output.length();
		int remainingChars = this.maxChars - used;
		long remaining = remainingChars < 0 ? -1L : (long) remainingChars * this.bytesPerChar;
		if (encoded)
		{
			bytesToAdd -= 100L;
		}
		if (bytesToAdd <= remaining)
			return;
		String descr = encoded ? decryptString(-21733, 30540) : decryptString(-21742, 13404);
		// The warning reports the projected length in characters as used plus bytesToAdd divided
		// by bytesPerChar, e.g. 400 + 2400 / 3 = 1200, or just used when nothing is added.
		String len = bytesToAdd > 0 ? "" + (used + bytesToAdd / this.bytesPerChar) + decryptString(-21715, -20126) : "" + used + "";
		this.log.warn(decryptString(-21734, 10605) + len + decryptString(-21735, 21790) + descr + decryptString(-21729, -30218) );
		// As in selectDecoder, a reference match on target selects status 413, and every other
		// target gets 500.
		if (this.target == decryptString(-21738, -17309) )
		{
			throw new ResponseException(this.target, 413, decryptString(-21759, -24480), true, decryptString(-21737, -26992) );
		}
		else
		{
			throw new ResponseException(this.target, 500, decryptString(-21757, 26708), true, decryptString(-21743, 31143) );
		}
	}

	/**
	 * A slice of a buffer holding decoded bytes.
	 */
	private static class DecodedSlice
	{
		/**
		 * Back-reference to the decoder that created the slice.
		 */
		protected ChunkedBodyDecoder link;
		protected byte[] buffer;
		protected int offset;
		/**
		 * A byte count rather than an end index, matching how appendBytes reads its third
		 * argument.
		 */
		protected int length;

		private DecodedSlice
			( ChunkedBodyDecoder link
			, byte[] buffer
			, int offset
			, int length)
		{
			this.link = link;
			this.buffer = buffer;
			this.offset = offset;
			this.length = length;
		}

		private byte[] getBuffer()
		{
			return this.buffer;
		}

		private int getOffset()
		{
			return this.offset;
		}

		private int getLength()
		{
			return this.length;
		}
	}

	/**
	 * Packed table entries, filled once by the static block and indexed by decryptString.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of converted entries, the same size as the table, filled on first use of each slot.
	 */
	private static final String[] decodedStrings;

	static
	{
		// unpacks the string table; after each segment comes the length of the next one
		String[] table = new String[33];
		// Two packed strings are processed in turn, each with its own first segment length and
		// key. Each character of a segment is XORed with the key combined with a mask that cycles
		// with the character's index mod 7.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 8;
		int key = 59;
		boolean lastPart = false;
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int idx = 0;
			do
			{
				int mask;
				switch (idx % 7)
				{
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 74;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			}
			while (idx < chars.length);
			// Interned so that equal entries share one instance.
			table[count++] = new String(chars).intern();
			pos += segmentLength;
			// When the current packed string runs out, the second one is loaded with its own
			// length and key, and after that pass the loop ends.
			if (pos < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 13;
			key = 108;
			lastPart = true;
			pos = -1;
		}
		encodedStrings = table;
		decodedStrings = new String[33];
	}

	/**
	 * Maps key to a table slot by XOR with a fixed constant, keeping the low 16 bits, and converts
	 * that entry on first use. Later calls return the cached interned String, so repeated calls
	 * yield the same instance, which the reference comparisons on target depend on.
	 */
	private static String decryptString(int key, int seed)
	{
		final int magicNumber = 0xFFFFAB0D;
		int index = (key ^ magicNumber) & 0xFFFF;
		if (decodedStrings[index] == null)
		{
			char[] chars = encodedStrings[index].toCharArray();
			int xorBase;
			// The low byte of the first character selects a base from a fixed 256-entry table.
			// Both bytes of seed are offset by that base modulo 256 to form the two starting keys.
			switch (chars[0] & 0xFF)
			{
				case 0:
					xorBase = 201;
					break;
				case 1:
					xorBase = 211;
					break;
				case 2:
					xorBase = 85;
					break;
				case 3:
					xorBase = 195;
					break;
				case 4:
					xorBase = 96;
					break;
				case 5:
					xorBase = 91;
					break;
				case 6:
					xorBase = 174;
					break;
				case 7:
					xorBase = 216;
					break;
				case 8:
					xorBase = 123;
					break;
				case 9:
					xorBase = 208;
					break;
				case 10:
					xorBase = 8;
					break;
				case 11:
					xorBase = 245;
					break;
				case 12:
					xorBase = 155;
					break;
				case 13:
					xorBase = 196;
					break;
				case 14:
					xorBase = 218;
					break;
				case 15:
					xorBase = 59;
					break;
				case 16:
					xorBase = 169;
					break;
				case 17:
					xorBase = 115;
					break;
				case 18:
					xorBase = 242;
					break;
				case 19:
					xorBase = 127;
					break;
				case 20:
					xorBase = 0;
					break;
				case 21:
					xorBase = 191;
					break;
				case 22:
					xorBase = 124;
					break;
				case 23:
					xorBase = 148;
					break;
				case 24:
					xorBase = 152;
					break;
				case 25:
					xorBase = 102;
					break;
				case 26:
					xorBase = 110;
					break;
				case 27:
					xorBase = 117;
					break;
				case 28:
					xorBase = 118;
					break;
				case 29:
					xorBase = 140;
					break;
				case 30:
					xorBase = 163;
					break;
				case 31:
					xorBase = 100;
					break;
				case 32:
					xorBase = 17;
					break;
				case 33:
					xorBase = 38;
					break;
				case 34:
					xorBase = 182;
					break;
				case 35:
					xorBase = 87;
					break;
				case 36:
					xorBase = 243;
					break;
				case 37:
					xorBase = 247;
					break;
				case 38:
					xorBase = 25;
					break;
				case 39:
					xorBase = 12;
					break;
				case 40:
					xorBase = 254;
					break;
				case 41:
					xorBase = 126;
					break;
				case 42:
					xorBase = 49;
					break;
				case 43:
					xorBase = 220;
					break;
				case 44:
					xorBase = 186;
					break;
				case 45:
					xorBase = 108;
					break;
				case 46:
					xorBase = 168;
					break;
				case 47:
					xorBase = 36;
					break;
				case 48:
					xorBase = 83;
					break;
				case 49:
					xorBase = 112;
					break;
				case 50:
					xorBase = 86;
					break;
				case 51:
					xorBase = 79;
					break;
				case 52:
					xorBase = 185;
					break;
				case 53:
					xorBase = 219;
					break;
				case 54:
					xorBase = 92;
					break;
				case 55:
					xorBase = 202;
					break;
				case 56:
					xorBase = 133;
					break;
				case 57:
					xorBase = 200;
					break;
				case 58:
					xorBase = 232;
					break;
				case 59:
					xorBase = 98;
					break;
				case 60:
					xorBase = 137;
					break;
				case 61:
					xorBase = 76;
					break;
				case 62:
					xorBase = 206;
					break;
				case 63:
					xorBase = 106;
					break;
				case 64:
					xorBase = 217;
					break;
				case 65:
					xorBase = 210;
					break;
				case 66:
					xorBase = 51;
					break;
				case 67:
					xorBase = 238;
					break;
				case 68:
					xorBase = 135;
					break;
				case 69:
					xorBase = 246;
					break;
				case 70:
					xorBase = 54;
					break;
				case 71:
					xorBase = 78;
					break;
				case 72:
					xorBase = 199;
					break;
				case 73:
					xorBase = 11;
					break;
				case 74:
					xorBase = 67;
					break;
				case 75:
					xorBase = 82;
					break;
				case 76:
					xorBase = 121;
					break;
				case 77:
					xorBase = 15;
					break;
				case 78:
					xorBase = 5;
					break;
				case 79:
					xorBase = 104;
					break;
				case 80:
					xorBase = 235;
					break;
				case 81:
					xorBase = 56;
					break;
				case 82:
					xorBase = 1;
					break;
				case 83:
					xorBase = 181;
					break;
				case 84:
					xorBase = 251;
					break;
				case 85:
					xorBase = 62;
					break;
				case 86:
					xorBase = 224;
					break;
				case 87:
					xorBase = 70;
					break;
				case 88:
					xorBase = 16;
					break;
				case 89:
					xorBase = 14;
					break;
				case 90:
					xorBase = 146;
					break;
				case 91:
					xorBase = 158;
					break;
				case 92:
					xorBase = 177;
					break;
				case 93:
					xorBase = 93;
					break;
				case 94:
					xorBase = 34;
					break;
				case 95:
					xorBase = 2;
					break;
				case 96:
					xorBase = 164;
					break;
				case 97:
					xorBase = 64;
					break;
				case 98:
					xorBase = 32;
					break;
				case 99:
					xorBase = 35;
					break;
				case 100:
					xorBase = 157;
					break;
				case 101:
					xorBase = 89;
					break;
				case 102:
					xorBase = 253;
					break;
				case 103:
					xorBase = 144;
					break;
				case 104:
					xorBase = 172;
					break;
				case 105:
					xorBase = 7;
					break;
				case 106:
					xorBase = 63;
					break;
				case 107:
					xorBase = 131;
					break;
				case 108:
					xorBase = 190;
					break;
				case 109:
					xorBase = 167;
					break;
				case 110:
					xorBase = 97;
					break;
				case 111:
					xorBase = 207;
					break;
				case 112:
					xorBase = 134;
					break;
				case 113:
					xorBase = 57;
					break;
				case 114:
					xorBase = 165;
					break;
				case 115:
					xorBase = 28;
					break;
				case 116:
					xorBase = 23;
					break;
				case 117:
					xorBase = 130;
					break;
				case 118:
					xorBase = 166;
					break;
				case 119:
					xorBase = 55;
					break;
				case 120:
					xorBase = 101;
					break;
				case 121:
					xorBase = 37;
					break;
				case 122:
					xorBase = 24;
					break;
				case 123:
					xorBase = 90;
					break;
				case 124:
					xorBase = 26;
					break;
				case 125:
					xorBase = 159;
					break;
				case 126:
					xorBase = 113;
					break;
				case 127:
					xorBase = 225;
					break;
				case 128:
					xorBase = 250;
					break;
				case 129:
					xorBase = 9;
					break;
				case 130:
					xorBase = 197;
					break;
				case 131:
					xorBase = 99;
					break;
				case 132:
					xorBase = 226;
					break;
				case 133:
					xorBase = 203;
					break;
				case 134:
					xorBase = 60;
					break;
				case 135:
					xorBase = 105;
					break;
				case 136:
					xorBase = 248;
					break;
				case 137:
					xorBase = 10;
					break;
				case 138:
					xorBase = 184;
					break;
				case 139:
					xorBase = 132;
					break;
				case 140:
					xorBase = 153;
					break;
				case 141:
					xorBase = 53;
					break;
				case 142:
					xorBase = 84;
					break;
				case 143:
					xorBase = 122;
					break;
				case 144:
					xorBase = 237;
					break;
				case 145:
					xorBase = 230;
					break;
				case 146:
					xorBase = 65;
					break;
				case 147:
					xorBase = 187;
					break;
				case 148:
					xorBase = 68;
					break;
				case 149:
					xorBase = 61;
					break;
				case 150:
					xorBase = 19;
					break;
				case 151:
					xorBase = 142;
					break;
				case 152:
					xorBase = 116;
					break;
				case 153:
					xorBase = 179;
					break;
				case 154:
					xorBase = 45;
					break;
				case 155:
					xorBase = 151;
					break;
				case 156:
					xorBase = 188;
					break;
				case 157:
					xorBase = 74;
					break;
				case 158:
					xorBase = 39;
					break;
				case 159:
					xorBase = 143;
					break;
				case 160:
					xorBase = 52;
					break;
				case 161:
					xorBase = 233;
					break;
				case 162:
					xorBase = 47;
					break;
				case 163:
					xorBase = 255;
					break;
				case 164:
					xorBase = 13;
					break;
				case 165:
					xorBase = 176;
					break;
				case 166:
					xorBase = 4;
					break;
				case 167:
					xorBase = 178;
					break;
				case 168:
					xorBase = 119;
					break;
				case 169:
					xorBase = 20;
					break;
				case 170:
					xorBase = 156;
					break;
				case 171:
					xorBase = 234;
					break;
				case 172:
					xorBase = 72;
					break;
				case 173:
					xorBase = 107;
					break;
				case 174:
					xorBase = 22;
					break;
				case 175:
					xorBase = 6;
					break;
				case 176:
					xorBase = 41;
					break;
				case 177:
					xorBase = 138;
					break;
				case 178:
					xorBase = 128;
					break;
				case 179:
					xorBase = 149;
					break;
				case 180:
					xorBase = 180;
					break;
				case 181:
					xorBase = 80;
					break;
				case 182:
					xorBase = 154;
					break;
				case 183:
					xorBase = 136;
					break;
				case 184:
					xorBase = 171;
					break;
				case 185:
					xorBase = 213;
					break;
				case 186:
					xorBase = 50;
					break;
				case 187:
					xorBase = 193;
					break;
				case 188:
					xorBase = 150;
					break;
				case 189:
					xorBase = 209;
					break;
				case 190:
					xorBase = 95;
					break;
				case 191:
					xorBase = 44;
					break;
				case 192:
					xorBase = 192;
					break;
				case 193:
					xorBase = 239;
					break;
				case 194:
					xorBase = 141;
					break;
				case 195:
					xorBase = 189;
					break;
				case 196:
					xorBase = 48;
					break;
				case 197:
					xorBase = 228;
					break;
				case 198:
					xorBase = 75;
					break;
				case 199:
					xorBase = 204;
					break;
				case 200:
					xorBase = 81;
					break;
				case 201:
					xorBase = 145;
					break;
				case 202:
					xorBase = 175;
					break;
				case 203:
					xorBase = 21;
					break;
				case 204:
					xorBase = 43;
					break;
				case 205:
					xorBase = 160;
					break;
				case 206:
					xorBase = 162;
					break;
				case 207:
					xorBase = 139;
					break;
				case 208:
					xorBase = 114;
					break;
				case 209:
					xorBase = 198;
					break;
				case 210:
					xorBase = 30;
					break;
				case 211:
					xorBase = 229;
					break;
				case 212:
					xorBase = 94;
					break;
				case 213:
					xorBase = 212;
					break;
				case 214:
					xorBase = 249;
					break;
				case 215:
					xorBase = 236;
					break;
				case 216:
					xorBase = 170;
					break;
				case 217:
					xorBase = 125;
					break;
				case 218:
					xorBase = 73;
					break;
				case 219:
					xorBase = 33;
					break;
				case 220:
					xorBase = 240;
					break;
				case 221:
					xorBase = 231;
					break;
				case 222:
					xorBase = 18;
					break;
				case 223:
					xorBase = 223;
					break;
				case 224:
					xorBase = 215;
					break;
				case 225:
					xorBase = 173;
					break;
				case 226:
					xorBase = 77;
					break;
				case 227:
					xorBase = 109;
					break;
				case 228:
					xorBase = 221;
					break;
				case 229:
					xorBase = 227;
					break;
				case 230:
					xorBase = 244;
					break;
				case 231:
					xorBase = 147;
					break;
				case 232:
					xorBase = 88;
					break;
				case 233:
					xorBase = 71;
					break;
				case 234:
					xorBase = 129;
					break;
				case 235:
					xorBase = 205;
					break;
				case 236:
					xorBase = 183;
					break;
				case 237:
					xorBase = 103;
					break;
				case 238:
					xorBase = 214;
					break;
				case 239:
					xorBase = 29;
					break;
				case 240:
					xorBase = 194;
					break;
				case 241:
					xorBase = 58;
					break;
				case 242:
					xorBase = 120;
					break;
				case 243:
					xorBase = 161;
					break;
				case 244:
					xorBase = 42;
					break;
				case 245:
					xorBase = 3;
					break;
				case 246:
					xorBase = 40;
					break;
				case 247:
					xorBase = 27;
					break;
				case 248:
					xorBase = 31;
					break;
				case 249:
					xorBase = 222;
					break;
				case 250:
					xorBase = 46;
					break;
				case 251:
					xorBase = 69;
					break;
				case 252:
					xorBase = 66;
					break;
				case 253:
					xorBase = 111;
					break;
				case 254:
					xorBase = 241;
					break;
				case 255:
				default:
					xorBase = 252;
					break;
			}
			int keyLow = seed & 0xFF;
			keyLow = (keyLow - xorBase + 256) % 256;
			int keyHigh = (seed & 0xFFFF) >>> 8;
			keyHigh = (keyHigh - xorBase + 256) % 256;
			for (int idx = 0; idx < chars.length; idx++)
			{
				if (idx % 2 == 0) // decrypt a char with low key while updating keyLow for the next char
				{
					chars[idx] = (char) (chars[idx] ^ keyLow);
					// Each key is rotated right by three within eight bits and mixed with the
					// character just recovered, so every output character depends on the earlier
					// ones of the same parity.
					keyLow = (((keyLow >>> 3) | (keyLow << 5)) ^ chars[idx]) & 0xFF;
				}
				else // decrypt a char with high key while updating keyHigh for the next char
				{
					chars[idx] = (char) (chars[idx] ^ keyHigh);
					keyHigh = (((keyHigh >>> 3) | (keyHigh << 5)) ^ chars[idx]) & 0xFF;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
