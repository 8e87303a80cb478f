package com.soldanor.reflect;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the remaining bytes of a buffer as text of a charset and gives them back as bytes of that
 * charset; the buffer itself is not moved.
 */
public final class BufferDecoder {
	private final Charset charset;

	public BufferDecoder(Charset charset) {
		this.charset= charset;
	}

	public byte[] decode(ByteBuffer buffer) {
		return charset.decode(buffer.duplicate()).toString().getBytes(charset);
	}
}
