package com.soldanor.session.state;

/**
 * How a connection carries a session's stream: kept open, or polled.
 */
public enum StreamKind {
    STREAMING, POLLING
}
