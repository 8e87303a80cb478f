package com.soldanor.interfaces.metadata;

/**
 * Refusal or failure of a Metadata Adapter on a notification (new session, message, tables, MPN).
 */
public class NotificationException extends Exception {

    public NotificationException(String msg) {
        super(msg);
    }
}
