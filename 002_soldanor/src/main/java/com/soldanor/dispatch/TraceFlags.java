package com.soldanor.dispatch;

/**
 * What is traced of a session's stream; the transport factories pass it on to the transports.
 */
public class TraceFlags {
}
