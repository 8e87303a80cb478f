package com.soldanor.mpn.apns;

/**
 * A notification that cannot be handed to the platform.
 */
public class DeliveryException extends Exception {

    public DeliveryException(String message) {
        super(message);
    }

    public DeliveryException(String message, Throwable cause) {
        super(message, cause);
    }
}
