package com.soldanor.client.protocol;

/**
 * Holds the core of a session for the tasks run on it.
 */
class SessionCoreHolder {

    final SessionCore core;

    SessionCoreHolder(SessionCore core) {
        this.core = core;
    }
}
