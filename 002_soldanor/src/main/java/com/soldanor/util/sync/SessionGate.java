/*
 * Lets named sources register a semaphore and callback, and reports connected or stopped state.
 */
package com.soldanor.util.sync;

import java.util.concurrent.Semaphore;

public interface SessionGate {

	void register(String sourceName, Semaphore scheduleNotifier, GateCallback callback);

	boolean isConnected();
	
	boolean isStopped();
}
