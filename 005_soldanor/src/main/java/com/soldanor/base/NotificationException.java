package com.soldanor.base;

/**
 * A push notification that cannot be built.
 */
public class NotificationException extends Exception {

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
