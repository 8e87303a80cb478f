package com.soldanor.reflect;

/**
 * Turns the text of a line into a value, as {@link AsciiLine#resolve(Resolver)} does.
 * @param <T> the type of the value
 * @param <E> the exception that the conversion may throw
 */
public interface Resolver<T, E extends Exception> {
	T encode(String value) throws E;
}
