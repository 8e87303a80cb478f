package com.soldanor.client;

/**
 * Writes the content of a request into a session's buffer.
 */
public interface ContentWriter {
}
