package com.soldanor.request;

/**
 * A refusal of a request by the remote service, for the request's content.
 */
public class RequestFault {
}
