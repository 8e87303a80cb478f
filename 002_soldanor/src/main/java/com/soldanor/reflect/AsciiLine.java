package com.soldanor.reflect;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * An immutable line of text (a request parameter, a header value, a protocol line)
 * held as a range of a char array. Instances made by <code>wrap</code> share the array.
 */
public class AsciiLine implements CharText, CharSequence {
	/**
	 * The line with no characters.
	 */
	public static final AsciiLine EMPTY= new AsciiLine(new char[0], 0, 0);

	private final char[] chars;
	private final int offset;
	private final int length;

	protected AsciiLine(char[] chars, int offset, int length) {
		if (offset < 0 || length < 0 || offset + length > chars.length) {
			throw new IndexOutOfBoundsException(offset + "+" + length + ">" + chars.length);
		}
		this.chars= chars;
		this.offset= offset;
		this.length= length;
	}

	// ------------------------------------------
	// Factories

	public static AsciiLine of(String text) {
		return text.isEmpty() ? EMPTY : new AsciiLine(text.toCharArray(), 0, text.length());
	}

	/**
	 * @return a line holding a copy of the range
	 */
	public static AsciiLine of(char[] chars, int offset, int length) {
		return new AsciiLine(Arrays.copyOfRange(chars, offset, offset + length), 0, length);
	}

	/**
	 * @return a line over the range, sharing the array
	 */
	public static AsciiLine wrap(char[] chars, int offset, int length) {
		return new AsciiLine(chars, offset, length);
	}

	/**
	 * @return the line that the bytes of the range encode in the charset
	 */
	public static AsciiLine wrap(byte[] bytes, int offset, int length, Charset charset) {
		return of(new String(bytes, offset, length, charset));
	}

	/**
	 * @return a line that no longer shares the array of the given one, or null for null
	 */
	public static AsciiLine copy(AsciiLine line) {
		return line == null ? null : of(line.chars, line.offset, line.length);
	}

	/**
	 * @return the line, or the default number as a line when it is null
	 */
	public static AsciiLine withDefault(AsciiLine line, int value) {
		return line != null ? line : of(Integer.toString(value));
	}

	/**
	 * @return the line cut to <code>max</code> characters for a log, or null for null
	 */
	public static String describe(AsciiLine line, int max) {
		return line == null ? null : line.abbreviate(max);
	}

	/**
	 * @return the line as a String, or null for null
	 */
	public static String stringOf(AsciiLine line) {
		return line == null ? null : line.asString();
	}

	// ------------------------------------------
	// Content

	@Override
	public int length() {
		return length;
	}

	@Override
	public int length2() {
		return length;
	}

	public int getLength() {
		return length;
	}

	@Override
	public char charAt(int index) {
		if (index < 0 || index >= length) {
			throw new IndexOutOfBoundsException(index);
		}
		return chars[offset + index];
	}

	public String asString() {
		return new String(chars, offset, length);
	}

	public String toText() {
		return asString();
	}

	/**
	 * @return the text, cut to <code>max</code> characters followed by "..." when longer
	 */
	public String abbreviate(int max) {
		return length <= max ? asString() : new String(chars, offset, max) + "...";
	}

	/**
	 * The same as {@link #abbreviate(int)}.
	 */
	public String truncate(int max) {
		return abbreviate(max);
	}

	public AsciiLine concat(CharSequence text) {
		if (text.length() == 0) {
			return this;
		}
		char[] joined= Arrays.copyOfRange(chars, offset, offset + length + text.length());
		for (int i= 0; i < text.length(); i++) {
			joined[length + i]= text.charAt(i);
		}
		return new AsciiLine(joined, 0, joined.length);
	}

	public AsciiLine append(CharSequence text) {
		return concat(text);
	}

	public AsciiLine toLowerCase(Locale locale) {
		return of(asString().toLowerCase(locale));
	}

	// ------------------------------------------
	// Searching and comparing

	@Override
	public int indexOf(String text) {
		return indexOf(text, 0);
	}

	int indexOf(String text, int from) {
		int last= length - text.length();
		for (int i= Math.max(from, 0); i <= last; i++) {
			if (regionMatches(i, text)) {
				return i;
			}
		}
		return -1;
	}

	private boolean regionMatches(int at, String text) {
		for (int j= 0; j < text.length(); j++) {
			if (chars[offset + at + j] != text.charAt(j)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int indexOf(char c, int from) {
		for (int i= Math.max(from, 0); i < length; i++) {
			if (chars[offset + i] == c) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean startsWith(String text) {
		return text.length() <= length && regionMatches(0, text);
	}

	@Override
	public boolean containsString(String text) {
		return indexOf(text) != -1;
	}

	public boolean contains(String text) {
		return containsString(text);
	}

	/**
	 * @return whether the line holds exactly the given text
	 */
	public boolean contentEquals(String text) {
		return text.length() == length && regionMatches(0, text);
	}

	/**
	 * The same as {@link #contentEquals(String)}.
	 */
	public boolean matches(String text) {
		return contentEquals(text);
	}

	// ------------------------------------------
	// Parts and conversions

	@Override
	public AsciiLine snapshot() {
		return this;
	}

	@Override
	public AsciiLine suffix(int at) {
		return slice(at, length);
	}

	@Override
	public AsciiLine slice(int at, int until) {
		if (at < 0 || until > length || at > until) {
			throw new IndexOutOfBoundsException(at + ".." + until);
		}
		return at == until ? EMPTY : new AsciiLine(chars, offset + at, until - at);
	}

	@Override
	public AsciiLine subSequence(int start, int end) {
		return slice(start, end);
	}

	/**
	 * @return the segments between the occurrences of <code>separator</code>
	 */
	public LineToken split(String separator) {
		return new LineToken(this, separator);
	}

	@Override
	public LineToken scanner(char delimiter) {
		return split(String.valueOf(delimiter));
	}

	/**
	 * @return the value that the resolver makes of the text
	 */
	public <T, E extends Exception> T resolve(Resolver<T, E> resolver) throws E {
		return resolver.encode(asString());
	}

	public <T> T convert(Converter<T> converter) {
		return converter.convert(asString());
	}

	/**
	 * @return the non-negative decimal number that the line holds
	 * @throws ParseException if it holds anything else or too large a number
	 */
	public int parseInt() throws ParseException {
		if (length == 0) {
			throw new ParseException("Empty number");
		}
		long value= 0;
		for (int i= 0; i < length; i++) {
			int digit= Character.digit(chars[offset + i], 10);
			if (digit < 0) {
				throw new ParseException("Not a number: " + abbreviate(20));
			}
			value= value * 10 + digit;
			if (value > Integer.MAX_VALUE) {
				throw new ParseException("Number too large: " + abbreviate(20));
			}
		}
		return (int) value;
	}

	// ------------------------------------------
	// Overrides Object

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AsciiLine)) {
			return false;
		}
		AsciiLine line= (AsciiLine) other;
		return Arrays.equals(chars, offset, offset + length, line.chars, line.offset, line.offset + line.length);
	}

	@Override
	public int hashCode() {
		int hash= 0;
		for (int i= 0; i < length; i++) {
			hash= 31 * hash + chars[offset + i];
		}
		return hash;
	}

	@Override
	public String toString() {
		return asString();
	}
}
