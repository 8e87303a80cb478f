package com.soldanor.buffer;

final class CompactDeltaEncoder extends DeltaEncoder {
	
	public static final int RADIX = 1 + 'Z' - 'A';
	
	/**
	 * Operations cycle COPY, ADD, DEL; state is the last one written, so skipped steps get zero
	 * counts.
	 */
	private DiffOperation state = DiffOperation.NONE;
	
	/*
	 * Encoding of del, add and copy counts:
	 * - numbers are written in radix 26 using capital letters (A means 0, Z means 25);
	 * - most significant digits go first;
	 * - the last digit is lower case.
	 */

	@Override
	public void writeDelete(int count) {
		assert state != DiffOperation.DEL;
		if (state == DiffOperation.COPY) {
			// an empty ADD goes between COPY and DEL
			flush();
		}
		// From NONE, a DEL is preceded by an empty COPY and an empty ADD, written as "aa".
		if (state == DiffOperation.NONE) {
			// no COPY yet: write an empty COPY and an empty ADD
			flush();
			flush();
		}
		writeCount(count);
		state = DiffOperation.DEL;
	}
	
	@Override
	public void writeAdd(String text) {
		assert state != DiffOperation.ADD;
		assert state != DiffOperation.DEL;
		if (state == DiffOperation.NONE) {
			// no COPY yet: write an empty one
			flush();
		}
		writeCount(text.length());
		this.buffer.append(text);
		state = DiffOperation.ADD;
	}
	
	@Override
	public void writeCopy(int count) {
		assert state != DiffOperation.COPY;
		if (state == DiffOperation.ADD) {
			// an empty DEL goes between ADD and COPY
			flush();
		}
		writeCount(count);
		state = DiffOperation.COPY;
	}

	/**
	 * Example: 30 gives digits E then B, reversed to "BE", last lowered to "Be"; 0 gives "a".
	 */
	private void writeCount(int count) {
		int start = this.buffer.length();
		do {
			int num = count % RADIX;
			this.buffer.append((char) ('A' + num));
			count /= RADIX;
		} while (count != 0);
		int end = this.buffer.length() - 1;
		assert end >= start;
		int last = end;
		// Digits are produced least significant first, so they are reversed in place.
		while (start < end) {
			char a = this.buffer.charAt(start);
			char b = this.buffer.charAt(end);
			this.buffer.setCharAt(start, b);
			this.buffer.setCharAt(end, a);
			start += 1;
			end -= 1;
		}
		// mark the last digit
		char c = this.buffer.charAt(last);
		c = Character.toLowerCase(c);
		this.buffer.setCharAt(last, c);
	}
	
	private void flush() {
		writeCount(0);
	}
	
}
