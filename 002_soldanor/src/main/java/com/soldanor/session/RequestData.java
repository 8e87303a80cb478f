package com.soldanor.session;

/**
 * The data of the request that opened a connection.
 */
public interface RequestData {
}
