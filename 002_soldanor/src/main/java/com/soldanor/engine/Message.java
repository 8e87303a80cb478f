package com.soldanor.engine;

/**
 * A message queued for a session.
 */
public interface Message {
}
