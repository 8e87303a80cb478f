package com.soldanor.sampling;

/**
 * Gives the key under which an object's statistics are kept.
 */
public abstract class KeyMapper<T> {
	public abstract String toKey(T value);
}
