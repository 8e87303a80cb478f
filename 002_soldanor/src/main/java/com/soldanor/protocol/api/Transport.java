package com.soldanor.protocol.api;

/**
 * The transport that a transport factory makes for a session's data.
 */
public interface Transport {
}
