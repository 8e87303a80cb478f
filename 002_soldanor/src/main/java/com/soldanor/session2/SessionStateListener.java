package com.soldanor.session2;

/**
 * Receives the state changes of the sessions of a resource.
 */
public interface SessionStateListener {
	void onClosed();

	void onStateLeft(int state);

	void onCountReduced(int state, int count);

	void onStateEntered(int state, int count, int next);
}
