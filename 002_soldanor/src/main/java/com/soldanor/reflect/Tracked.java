package com.soldanor.reflect;

/**
 * A value, in milliseconds, with the object it was taken from, if any.
 */
public class Tracked {
	private final long value;
	private final Object source;

	protected Tracked(long value, Object source) {
		this.value= value;
		this.source= source;
	}

	public long getValue() {
		return value;
	}

	public Object getSource() {
		return source;
	}
}
