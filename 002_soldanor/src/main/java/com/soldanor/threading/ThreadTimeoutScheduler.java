/*
 * Keeps one pending timed task per thread on a single shared daemon Timer, reached through a
 * singleton behind static methods. scheduleTimeout and scheduleNamedTimeout both go to
 * startTimeout, which records a ThreadInterruptionTask in a concurrent map keyed by thread and
 * then schedules it. cancelTimeout removes that entry and cancels its task.
 */
package com.soldanor.threading;

import com.soldanor.init.ProxyLogger;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadTimeoutScheduler {
	
	private static final String timerName = decodeString("");
		
	private static final ThreadTimeoutScheduler INSTANCE = new ThreadTimeoutScheduler();
	
	/**
	 * The second argument makes the timer thread a daemon, so pending timeouts do not keep the JVM
	 * alive. All tasks run one after another on that one thread.
	 */
	private final Timer timer = new Timer(timerName, true);

	private final Map<Thread, TimerTask> pendingTasks = new ConcurrentHashMap<Thread, TimerTask>();
	
    public static ThreadTimeoutScheduler getInstance() {
    	return INSTANCE;
    }
    
    private ThreadTimeoutScheduler() {
    	//do nothing
    }
	
	public static void scheduleTimeout(Thread target, long timeoutMillis, ProxyLogger logger) {
		getInstance().startTimeout(target, null, timeoutMillis, logger);
	}

	public static void scheduleNamedTimeout(Thread target, String name, long timeoutMillis, ProxyLogger logger) {
		getInstance().startTimeout(target, name, timeoutMillis, logger);
	}
	
	public static void cancelTimeout(Thread target) {
		getInstance().removeTimeout(target);
	}
	
	
	private void startTimeout(Thread target, String name, long timeoutMillis, ProxyLogger logger) {
		// A thread that already has an entry is skipped, so its first timeout, name and logger
		// stay in force; cancel first to replace them.
		if (pendingTasks.containsKey(target)) {
			return;
		}
		final TimerTask task = new ThreadInterruptionTask(this, target, name, timeoutMillis, logger);
		pendingTasks.put(target, task);
		timer.schedule(task, timeoutMillis);
	}
	
	
	private void removeTimeout(Thread target) {
		// Removing a thread with no entry returns null and does nothing. cancel does not stop a
		// task that is already running.
		final TimerTask task = pendingTasks.remove(target);
		if (task != null) {
			task.cancel();
		}
	}
	
    
	/**
	 * Gives access to the pending tasks of the given scheduler.
	 */
	static Map pendingOf(ThreadTimeoutScheduler instance) {
		// Hands out the live map rather than a copy.
		return instance.pendingTasks;
	}
	
	/**
	 * Restores an encoded string constant.
	 */
	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 98;
					break;
				default:
					mask = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ (61 ^ mask));
		}
		return new String(chars).intern();
	}
		
}
