package com.soldanor.server.delivery;

/**
 * How the updates of a subscription are delivered on a client connection.
 */
public interface DeliveryOptions {
}
