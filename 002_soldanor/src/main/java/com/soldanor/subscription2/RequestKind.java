package com.soldanor.subscription2;

/**
 * The kinds of a client's requests.
 */
public enum RequestKind {
    STREAM, CREATE, BIND, RECOVER, CONTROL, MESSAGE
}
