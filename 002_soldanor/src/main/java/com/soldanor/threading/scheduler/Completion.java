package com.soldanor.threading.scheduler;

/**
 * Declares a single no-argument, no-result callback for implementers to supply.
 */
public interface Completion {
    void onComplete();
}
