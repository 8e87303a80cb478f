/*
 * Registers a Completion to be told when its timeout elapses.
 */
package com.soldanor.client.request;

public interface TimeoutScheduler {
    void register(Completion completion);
}
