package com.soldanor.net.channel;

/**
 * The handler of the connections that a listener accepts.
 */
public class ConnectionHandler {
}
