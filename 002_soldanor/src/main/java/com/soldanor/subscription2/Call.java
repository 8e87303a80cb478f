package com.soldanor.subscription2;

/**
 * A call that a client makes through its session.
 */
public interface Call {
}
