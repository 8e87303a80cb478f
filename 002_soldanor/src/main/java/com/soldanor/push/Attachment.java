package com.soldanor.push;

/**
 * What is attached to a client's transport.
 */
public interface Attachment {
}
