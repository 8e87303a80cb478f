package com.soldanor.request;

/**
 * A request sent to a remote service.
 */
public class Request {
}
