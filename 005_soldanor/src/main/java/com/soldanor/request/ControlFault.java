package com.soldanor.request;

/**
 * A refusal of a request by the remote service's control layer.
 */
public class ControlFault {
}
