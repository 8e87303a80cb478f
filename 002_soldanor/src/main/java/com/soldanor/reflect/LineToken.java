package com.soldanor.reflect;

import java.util.NoSuchElementException;

/**
 * The segments of an {@link AsciiLine} between the occurrences of a separator;
 * empty segments are returned too.
 */
public final class LineToken implements CharScanner {
	private final AsciiLine line;
	private final String separator;
	private int position;

	LineToken(AsciiLine line, String separator) {
		this.line= line;
		this.separator= separator;
	}

	@Override
	public boolean hasNext() {
		return position <= line.length();
	}

	@Override
	public AsciiLine next() {
		if (position > line.length()) {
			throw new NoSuchElementException();
		}
		int end= separator.isEmpty() ? -1 : line.indexOf(separator, position);
		if (end == -1) {
			end= line.length();
		}
		AsciiLine token= line.slice(position, end);
		position= end + Math.max(separator.length(), 1);
		return token;
	}
}
