package com.soldanor.reflect;

/**
 * Converts a String into a value of a specified type.
 */
public interface Converter<SafeType> {
	/**
	 * Converts the specified String value to an object of type {@code SafeType}.
	 * @param value a String value
	 * @return the converted value
	 */
	SafeType convert(String value);
}
