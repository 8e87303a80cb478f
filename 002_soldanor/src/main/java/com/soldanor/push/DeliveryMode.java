package com.soldanor.push;

/**
 * How the buffered values of a session are delivered.
 */
public enum DeliveryMode {
    REALTIME
}
