package com.soldanor.reflect.threading;

/**
 * The stage of the server that a thread pool serves; the load statistics are grouped by it.
 */
public enum StageType {
	ACCEPT, SERVER, SNAPSHOT, EVENTS, PUMP, SSL, MPN_EXECUTOR, MPN_TAKEOVER, MPN_NOTIFIER, OTHER
}
