package com.soldanor.request;

/**
 * A failure of the remote service on a request.
 */
public class ServerFault {
}
