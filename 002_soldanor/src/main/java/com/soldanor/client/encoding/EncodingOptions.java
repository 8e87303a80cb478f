package com.soldanor.client.encoding;

/**
 * The options that a content is decoded with.
 */
public interface EncodingOptions {
}
