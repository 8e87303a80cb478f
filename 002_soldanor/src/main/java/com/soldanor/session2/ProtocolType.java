package com.soldanor.session2;

/**
 * The protocols of client sessions.
 */
public enum ProtocolType {
    /** the text protocol */
    TLCP
}
