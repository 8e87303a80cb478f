package com.soldanor.mpn.notifications;

/**
 * A processed command whose status event cannot be told.
 */
public class NotificationException extends Exception {

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
