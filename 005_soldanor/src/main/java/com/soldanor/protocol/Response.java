package com.soldanor.protocol;

/**
 * The answer to a completed MPN command, sent back to the client.
 */
public interface Response {
}
