/*
 * Contract for a stream's status, retry count, last time and sequence, with acknowledgement and
 * close that may throw StreamException.
 */
package com.soldanor.client.protocol;

import com.soldanor.reflect.StreamException;

public interface StreamLifecycle {

    int getStatus();

    int getRetryCount();

    long getLastTime();

    long getSequence();

    boolean tryAcknowledge(long sequence) throws StreamException;

    void close() throws StreamException;

    void setSequence(long sequence);

}
