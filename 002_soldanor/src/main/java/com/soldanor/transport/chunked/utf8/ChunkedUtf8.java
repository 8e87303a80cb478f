package com.soldanor.transport.chunked.utf8;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * UTF-8 encoding of character ranges.
 */
public final class ChunkedUtf8 {
	private ChunkedUtf8() {
	}

	/**
	 * @throws CharacterCodingException if the range holds an unpaired surrogate
	 */
	public static byte[] encodeUtf8(char[] chars, int offset, int length) throws CharacterCodingException {
		ByteBuffer bytes= StandardCharsets.UTF_8.newEncoder().encode(CharBuffer.wrap(chars, offset, length));
		return Arrays.copyOf(bytes.array(), bytes.limit());
	}
}
