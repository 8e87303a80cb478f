/*
 * Creates daemon threads, which never keep the JVM alive, and gives them all one fixed name.
 */
package com.soldanor.threading.scheduler;

import java.util.concurrent.ThreadFactory;

final class DaemonThreadFactory implements ThreadFactory {
	private static final String threadName = "".intern();
	
	@Override
	public Thread newThread(Runnable runnable) {
		Thread t = new Thread(runnable, threadName);
		t.setDaemon(true);
		return t;
	}
}
