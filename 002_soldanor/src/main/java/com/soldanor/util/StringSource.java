package com.soldanor.util;

/**
 * A source of a text value.
 */
public interface StringSource {
    String getString();
}
