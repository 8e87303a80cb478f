package com.soldanor.core.sender;

import com.soldanor.common.metadata.UpdateException;
import com.soldanor.diff.Request;

/**
 * Sends a subscription's updates on to its session.
 */
public interface Sender {
    void send(Request request) throws UpdateException;
}
