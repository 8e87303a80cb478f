package com.soldanor.util;

/**
 * Number conversions.
 */
public class Conversions {
	/**
	 * @return the value, held to the range of int
	 */
	public static int toInt(long value) {
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
	}
}
