package com.soldanor.subscription2;

/**
 * A subscription of a session, as its client's listeners are told of it.
 */
public interface Subscription {
}
