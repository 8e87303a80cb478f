package com.soldanor.client.protocol;

/**
 * The client protocol's handler of sessions, registered with the core's session registry.
 */
public class SessionHandler {
}
