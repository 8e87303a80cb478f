package com.soldanor.session;

/**
 * A message that a client sends on its session.
 */
public interface Message {
}
