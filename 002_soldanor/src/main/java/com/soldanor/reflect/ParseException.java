package com.soldanor.reflect;

/**
 * Thrown when a line does not hold the number it should.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
