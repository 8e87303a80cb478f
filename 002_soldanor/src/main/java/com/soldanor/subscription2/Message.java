package com.soldanor.subscription2;

/**
 * A message that a client sends through its session.
 */
public interface Message {
}
