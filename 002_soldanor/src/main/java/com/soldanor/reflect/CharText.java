package com.soldanor.reflect;

/**
 * A read-only sequence of characters, held in one array ({@link AsciiLine}) or in chunks.
 */
public interface CharText {
	/**
	 * @return the number of characters
	 */
	int length2();

	/**
	 * @return the current content as one line
	 */
	AsciiLine snapshot();

	/**
	 * @return the characters from {@code at} to the end
	 */
	CharText suffix(int at);

	/**
	 * @return the characters {@code [at, until)}
	 */
	CharText slice(int at, int until);

	/**
	 * @return the index of the first occurrence of {@code text}, or -1
	 */
	int indexOf(String text);

	/**
	 * @return the index of the first {@code c} at or after {@code from}, or -1
	 */
	int indexOf(char c, int from);

	boolean startsWith(String text);

	/**
	 * @return a scanner over the segments delimited by {@code delimiter}
	 */
	CharScanner scanner(char delimiter);

	boolean containsString(String text);
}
