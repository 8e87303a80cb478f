package com.soldanor.request;

/**
 * The answer of a remote service to a request.
 */
public class Response {
}
