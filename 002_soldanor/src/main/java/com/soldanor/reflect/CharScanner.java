package com.soldanor.reflect;

/**
 * Iterates over the segments of a {@link CharText}.
 */
public interface CharScanner {
	boolean hasNext();

	/**
	 * @return the next segment
	 * @throws java.util.NoSuchElementException when there is none
	 */
	CharText next();
}
