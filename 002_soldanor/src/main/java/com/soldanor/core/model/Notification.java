package com.soldanor.core.model;

/**
 * A notification of the server to a session's client.
 */
public interface Notification {
}
